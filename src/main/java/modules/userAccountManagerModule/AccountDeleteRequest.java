/*
 * Checks the clear password, keeps the stored user's password hash and posts it with the user id
 * to DeleteAccount. On success it logs the user out locally through APIProvider and reports the
 * result. setPassword must run before deleteAccount, otherwise the request sends a null password.
 */
package modules.userAccountManagerModule;

import android.content.Context;
import android.os.Bundle;

import core.communication.BaseRequest;
import core.communication.DownloadUtils;
import core.logging.MessageFactory;

import exceptions.IncorrectPasswordException;

import modules.userAccountManagerModule.UserData.UserParser;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.APIProvider;
import sdk.MessageSender;

/**
 * Deletes the logged user's account on the server, then logs it out here.
 */
public class AccountDeleteRequest extends BaseRequest {

    private long userId;
    private String passwordHash;

    public AccountDeleteRequest(int requestId, Context context, MessageSender sender) {
        super(requestId, context, sender);
    }

    public AccountDeleteRequest setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Only the stored hash is sent; the clear password is used for the check alone.
     */
    public AccountDeleteRequest setPassword(String password) throws IncorrectPasswordException {
        if (!APIProvider.verifyPassword(password)) {
            throw new IncorrectPasswordException();
        }
        passwordHash = APIProvider.getUserAccount().getPassword();
        return this;
    }

    public void deleteAccount() {
        try {
            post("DeleteAccount", new JSONObject().put("UserId", userId).put("Password", passwordHash), UserParser.class);
        } catch (JSONException e) {
            sendError(requestId, e);
        }
    }

    private void onResult(Bundle bundle) {
        try {
            // Logout happens after the server has answered, so a failure here is reported as an
            // error even though the server account is already deleted.
            APIProvider.logOut();
            sender.send(MessageFactory.createSuccessMessage(requestId, "user account deleted"));
        } catch (Exception e) {
            sendError(requestId, e);
        }
    }

    @Override
    public DownloadUtils.ResultCallback createCallback() {
        return callback(this::onResult);
    }
}
