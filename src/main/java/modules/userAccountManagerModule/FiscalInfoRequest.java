/*
 * Sends or reads the user's fiscal information. The setters fill one array slot per name in the
 * order of names, and sendFiscalInformation turns the slots into a FiscalInformation object. Both
 * calls need the user id and password, which params checks. onResult reports the answer's
 * FiscalInformation as text, or a fixed message when the answer has none.
 */
package modules.userAccountManagerModule;

import android.content.Context;
import android.os.Bundle;

import core.communication.BaseRequest;
import core.communication.DownloadUtils;
import core.logging.MessageFactory;

import exceptions.InvalidParametersException;

import modules.userAccountManagerModule.UserData.UserParser;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.MessageSender;

/**
 * Sends or reads the user's fiscal information (FiscalInformation object of the answer, sent
 * back as the message text).
 */
public class FiscalInfoRequest extends BaseRequest {

    /**
     * The order must match the setters' indexes, from slot 0 Address to slot 6 Postcode.
     */
    private static final String[] names = {"Address", "City", "Country", "Email", "FiscalCode", "Phone", "Postcode"};

    private long userId;
    /**
     * Sent exactly as given; this class does not hash it.
     */
    private String password;
    /**
     * One value per name, each null until its setter is called.
     */
    private final String[] fiscal = new String[names.length];

    public FiscalInfoRequest(int requestId, Context context, MessageSender sender) {
        super(requestId, context, sender);
    }

    public FiscalInfoRequest setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public FiscalInfoRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public FiscalInfoRequest setAddress(String address) {
        fiscal[0] = address;
        return this;
    }

    public FiscalInfoRequest setCity(String city) {
        fiscal[1] = city;
        return this;
    }

    public FiscalInfoRequest setCountry(String country) {
        fiscal[2] = country;
        return this;
    }

    public FiscalInfoRequest setEmail(String email) {
        fiscal[3] = email;
        return this;
    }

    public FiscalInfoRequest setFiscalCode(String fiscalCode) {
        fiscal[4] = fiscalCode;
        return this;
    }

    public FiscalInfoRequest setPhone(String phone) {
        fiscal[5] = phone;
        return this;
    }

    public FiscalInfoRequest setPostcode(String postcode) {
        fiscal[6] = postcode;
        return this;
    }

    private JSONObject params() throws JSONException, InvalidParametersException {
        // A user id of 0 or a missing password throws before anything is posted.
        if (userId == 0 || password == null) {
            throw new InvalidParametersException();
        }
        return new JSONObject().put("UserId", userId).put("Password", password);
    }

    /**
     * Values not given (null) are left out; a given value must not be empty.
     */
    public void sendFiscalInformation() throws InvalidParametersException {
        try {
            JSONObject info = new JSONObject();
            for (int i = 0; i < names.length; i++) {
                // An empty string is refused while null is allowed; for example, a city of ""
                // throws and a null city is skipped.
                if (fiscal[i] != null && fiscal[i].isEmpty()) {
                    throw new InvalidParametersException();
                }
                // JSONObject.put with a null value removes the key, so values never set are absent
                // from the object.
                info.put(names[i], fiscal[i]);
            }
            // params runs after the loop, so a missing user id is only found once every value has
            // passed its check.
            post("SetFiscalInformation", params().put("FiscalInformation", info), UserParser.class);
        } catch (JSONException e) {
            sendError(requestId, e);
        }
    }

    public void requestFiscalInformation() throws InvalidParametersException {
        try {
            post("GetFiscalInformation", params(), UserParser.class);
        } catch (JSONException e) {
            sendError(requestId, e);
        }
    }

    private void onResult(Bundle bundle) {
        try {
            JSONObject info = new JSONObject(bundle.getString("response")).optJSONObject("FiscalInformation");
            // Both calls share this handler: a GetFiscalInformation answer carries the object, and
            // an answer without it gives the fixed text.
            sender.send(MessageFactory.createSuccessMessage(requestId, info != null ? info.toString() : "fiscal information sent"));
        } catch (JSONException e) {
            sendError(requestId, e);
        }
    }

    @Override
    public DownloadUtils.ResultCallback createCallback() {
        return callback(this::onResult);
    }
}
