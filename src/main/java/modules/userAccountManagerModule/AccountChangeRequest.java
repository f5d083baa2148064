/*
 * Builds and posts one change to the logged account through BaseRequest. setPassword must come
 * before any change call, because it checks the clear password and loads the stored user that
 * params and the change methods read. Each change updates that user object before posting, and
 * onResult saves it to preferences only after the server answers with success.
 */
package modules.userAccountManagerModule;

import android.content.Context;
import android.os.Bundle;

import core.SdkPreferences;
import core.communication.BaseRequest;
import core.communication.DownloadUtils;
import core.logging.MessageFactory;

import exceptions.IncorrectPasswordException;

import modules.security.HashUtils;
import modules.userAccountManagerModule.UserData.User;
import modules.userAccountManagerModule.UserData.UserParser;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.APIProvider;
import sdk.MessageSender;

/**
 * Changes the logged user's email, name or password. The current password is checked here
 * first; on success the stored user takes the new values.
 */
public class AccountChangeRequest extends BaseRequest {

    private long userId;
    private String email;
    private String userName;
    private String password;
    private String newPassword;
    /**
     * Loaded by setPassword and null until then, so a change call made earlier throws
     * NullPointerException.
     */
    private User user;

    public AccountChangeRequest(int requestId, Context context, MessageSender sender) {
        super(requestId, context, sender);
    }

    public AccountChangeRequest setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public AccountChangeRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public AccountChangeRequest setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public AccountChangeRequest setPassword(String password) throws IncorrectPasswordException {
        if (!APIProvider.verifyPassword(password)) {
            throw new IncorrectPasswordException();
        }
        // The clear password is kept so that changeEmail can rebuild the hash with the new email.
        this.password = password;
        this.user = APIProvider.getUserAccount();
        return this;
    }

    public AccountChangeRequest setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    private JSONObject params() throws JSONException {
        // Password is the stored hash, not the clear password.
        return new JSONObject().put("UserId", userId).put("Password", user.getPassword());
    }

    public void changeEmail() {
        try {
            // params is built before the user changes, so Password carries the current hash while
            // NewPassword carries the hash for the new email.
            JSONObject params = params();
            user.setEmail(email);
            // The hash covers the email followed by the clear password, so a new email needs a new
            // hash; for example, email e and password p give HashUtils.hash("ep").
            user.setPassword(HashUtils.hash(email + password));
            post("ChangeEmail", params.put("NewEmail", email).put("NewPassword", user.getPassword()), UserParser.class);
        } catch (JSONException e) {
            sendError(requestId, e);
        }
    }

    public void changeUserName() {
        try {
            user.setName(userName);
            post("ChangeUserName", params().put("NewUserName", userName), UserParser.class);
        } catch (JSONException e) {
            sendError(requestId, e);
        }
    }

    public void changePassword() {
        try {
            JSONObject params = params();
            // The new hash keeps the current email and uses the new clear password.
            user.setPassword(HashUtils.hash(user.getEmail() + newPassword));
            post("ChangePassword", params.put("NewPassword", user.getPassword()), UserParser.class);
        } catch (JSONException e) {
            sendError(requestId, e);
        }
    }

    private void onResult(Bundle bundle) {
        // The user is stored only here, after success, so a failed request leaves the stored user
        // unchanged.
        AccountUtils.storeUser(SdkPreferences.getInstance(context), user);
        sender.send(MessageFactory.createSuccessMessage(requestId, "user account changed"));
    }

    @Override
    public DownloadUtils.ResultCallback createCallback() {
        return callback(this::onResult);
    }
}
