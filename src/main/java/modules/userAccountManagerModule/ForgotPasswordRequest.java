/*
 * Builds the request that asks the server for a password recovery link, keyed either by a user id
 * or by an email. The caller sets the matching field with setUserId or setEmail, then calls
 * requestWhenLoggedIn or requestWhenLoggedOut. Each posts a one-field JSON body to ForgotPassword
 * with UserParser as the parser, and a JSONException is reported through sendError under
 * requestId. The callback made by createCallback runs onResult, which marks an active link in the
 * SDK preferences and then sends a success message under the same requestId.
 */
package modules.userAccountManagerModule;

import android.content.Context;
import android.os.Bundle;

import core.SdkPreferences;
import core.communication.BaseRequest;
import core.communication.DownloadUtils;
import core.logging.MessageFactory;

import modules.userAccountManagerModule.UserData.UserParser;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.MessageSender;

/**
 * Asks the server to send a password recovery link, for the logged user (UserId) or for an
 * email. A sent link is remembered for checkPasswordChange.
 */
public class ForgotPasswordRequest extends BaseRequest {

    /**
     * Stays 0 and is sent as-is if setUserId was never called.
     */
    private long userId;
    private String email;

    public ForgotPasswordRequest(int requestId, Context context, MessageSender sender) {
        super(requestId, context, sender);
    }

    public ForgotPasswordRequest setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public ForgotPasswordRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public void requestWhenLoggedIn() {
        try {
            post("ForgotPassword", new JSONObject().put("UserId", userId), UserParser.class);
        } catch (JSONException e) {
            sendError(requestId, e);
        }
    }

    /**
     * Without setEmail the value is null, and org.json's put drops a key whose value is null, so
     * the body would go out empty.
     */
    public void requestWhenLoggedOut() {
        try {
            post("ForgotPassword", new JSONObject().put("Email", email), UserParser.class);
        } catch (JSONException e) {
            sendError(requestId, e);
        }
    }

    /**
     * The bundle is not read: a call here is taken as proof that the link was sent.
     */
    private void onResult(Bundle bundle) {
        AccountUtils.setActiveLink(SdkPreferences.getInstance(context), true);
        sender.send(MessageFactory.createSuccessMessage(requestId, "password recovery link sent"));
    }

    @Override
    public DownloadUtils.ResultCallback createCallback() {
        return callback(this::onResult);
    }
}
