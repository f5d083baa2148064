package modules.userAccountManagerModule.UserData;

import android.content.Context;
import android.os.Bundle;

import core.SdkPreferences;
import core.communication.DownloadUtils;
import core.logging.JsonDateUtils;

import exceptions.ParserException;

import modules.userAccountManagerModule.AccountUtils;

import org.json.JSONObject;

/**
 * Reads the answers of the account operations: the whole answer as text under "response", the
 * User object (if any) under "user", and its AccountDeferred and DeferredUntil into the stored
 * deferral. Returns 0, or 2 with a ParserException.
 */
public class UserParser extends DownloadUtils.Parser {

    @Override
    public int parse(Context context, JSONObject response, Bundle extras) {
        try {
            extras.putString("response", response.toString());
            JSONObject user = response.optJSONObject("User");
            if (user != null) {
                extras.putSerializable("user", User.fromJson(user));
                AccountUtils.setDeferral(SdkPreferences.getInstance(context), user.optBoolean("AccountDeferred"),
                        user.isNull("DeferredUntil") ? 0 : JsonDateUtils.parseJsonDate(user.getString("DeferredUntil")));
            }
        } catch (Exception ex) {
            extras.putSerializable("exception", new ParserException(ex.getMessage()));
            return 2;
        }
        return 0;
    }
}
