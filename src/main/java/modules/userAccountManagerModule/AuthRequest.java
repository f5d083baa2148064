/*
 * Posts registration, login, login with a new device and the password change check. Each call sets
 * the action field from BaseRequest, which tells the shared onResult which answer it has received.
 * email and password must be set before the call because the hash is built from them, and the
 * LOGIN branch builds the same hash again when the answer arrives. A login stores the returned
 * user with that hash and refreshes the session, and a detected password change logs the user out.
 */
package modules.userAccountManagerModule;

import android.content.Context;
import android.os.Bundle;

import core.SdkPreferences;
import core.communication.BaseRequest;
import core.communication.DownloadUtils;
import core.logging.MessageFactory;

import modules.security.HashUtils;
import modules.userAccountManagerModule.UserData.User;
import modules.userAccountManagerModule.UserData.UserParser;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.APIProvider;
import sdk.MessageSender;

/**
 * Registration, login and the password change check. The password travels as the hash of the
 * email followed by the clear password, and login stores the answer's User with it.
 */
public class AuthRequest extends BaseRequest {

    /**
     * These are the values of action, and only onResult reads them.
     */
    private static final int REGISTER = 0;
    private static final int LOGIN = 1;
    private static final int CHECK_PASSWORD_CHANGE = 2;

    private String email;
    private String password;
    private String deviceId;
    private String userName;
    private double latitude;
    private double longitude;

    public AuthRequest(int requestId, Context context, MessageSender sender) {
        super(requestId, context, sender);
    }

    public AuthRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public AuthRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public AuthRequest setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public AuthRequest setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public AuthRequest setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public AuthRequest setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    /**
     * For example, email e and password p give HashUtils.hash("ep"); a null field adds the text
     * "null" to the hashed string.
     */
    private String passwordHash() {
        return HashUtils.hash(email + password);
    }

    public void register() {
        try {
            action = REGISTER;
            post("Register", new JSONObject().put("UserName", userName).put("Email", email).put("Password", passwordHash())
                    .put("Latitude", latitude).put("Longitude", longitude), UserParser.class);
        } catch (JSONException e) {
            sendError(requestId, e);
        }
    }

    public void login() {
        try {
            // Both login calls set LOGIN, so their answers are stored the same way.
            action = LOGIN;
            post("Login", new JSONObject().put("Email", email).put("Password", passwordHash()), UserParser.class);
        } catch (JSONException e) {
            sendError(requestId, e);
        }
    }

    /**
     * Login moving the account to this device (deviceId names it to the server).
     */
    public void loginWithNewDevice() {
        try {
            action = LOGIN;
            post("LoginWithNewDevice", new JSONObject().put("Email", email).put("Password", passwordHash())
                    .put("NewDeviceId", deviceId), UserParser.class);
        } catch (JSONException e) {
            sendError(requestId, e);
        }
    }

    /**
     * Asks whether the password was changed through the recovery link; if so the user is logged
     * out.
     */
    public void checkPasswordChange(User user) {
        try {
            action = CHECK_PASSWORD_CHANGE;
            // The stored user's hash is sent instead of a clear password, so no setter needs to be
            // called first.
            post("CheckPasswordChange", new JSONObject().put("UserId", user.getId()).put("Password", user.getPassword()),
                    UserParser.class);
        } catch (JSONException e) {
            sendError(requestId, e);
        }
    }

    private void onResult(Bundle bundle) {
        SdkPreferences prefs = SdkPreferences.getInstance(context);
        try {
            // action holds the value from the most recent call, so one instance must not start a
            // second call before the first answer arrives.
            switch (action) {
                case REGISTER:
                    sender.send(MessageFactory.createSuccessMessage(requestId, "user registered"));
                    break;
                case LOGIN:
                    User user = (User) bundle.getSerializable("user");
                    // The hash is rebuilt from this request's fields, so email and password must
                    // not change before the answer arrives.
                    user.setPassword(passwordHash());
                    AccountUtils.storeUser(prefs, user);
                    AccountUtils.refreshSession(context);
                    sender.send(MessageFactory.createSuccessMessage(requestId, user.getName()));
                    break;
                case CHECK_PASSWORD_CHANGE:
                    // A missing PasswordChanged counts as not changed.
                    if (new JSONObject(bundle.getString("response")).optBoolean("PasswordChanged")) {
                        // The flag is cleared before logOut, so it is off even if logOut then
                        // fails.
                        AccountUtils.setActiveLink(prefs, false);
                        APIProvider.logOut();
                        sender.send(MessageFactory.createSuccessMessage(requestId, "password changed, user logged out"));
                    } else {
                        sender.send(MessageFactory.createSuccessMessage(requestId, "password not changed"));
                    }
                    break;
            }
        } catch (Exception e) {
            // Any failure, including a missing user or response in the bundle, is sent back as an
            // error.
            sendError(requestId, e);
        }
    }

    @Override
    public DownloadUtils.ResultCallback createCallback() {
        return callback(this::onResult);
    }
}
