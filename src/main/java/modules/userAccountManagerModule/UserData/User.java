/*
 * Holds the account fields the server returns for a user and converts them to and from the
 * server's JSON keys. fromJson needs Id and reads each string field with optString, so a missing
 * key leaves that field null. toJson writes the same keys back. Neither conversion touches the
 * deferral pair, which starts as false and 0 and changes only through setDeferral.
 */
package modules.userAccountManagerModule.UserData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged user as the server describes it (the JSON names are the server's). password is the
 * hash of the email followed by the clear password.
 */
public class User implements Serializable {

    private long id;
    private String name;
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    private String patronStateId;
    private String addressLine1;
    private String addressLine2;
    private String addressLine3;
    private String addressLine4;
    /**
     * Not part of the JSON conversion; set only by setDeferral.
     */
    private boolean accountDeferred;
    /**
     * Paired with accountDeferred and set with it; 0 until setDeferral is called.
     */
    private long deferredUntil;

    public static User fromJson(JSONObject json) throws JSONException {
        User user = new User();
        // Id is the only required key: getLong throws JSONException when it is missing or not
        // convertible to a number, and the whole parse fails.
        user.id = json.getLong("Id");
        user.name = json.optString("Name", null);
        user.firstName = json.optString("FirstName", null);
        user.lastName = json.optString("LastName", null);
        user.email = json.optString("Email", null);
        user.password = json.optString("Password", null);
        user.patronStateId = json.optString("PatronStateId", null);
        user.addressLine1 = json.optString("AddressLine1", null);
        user.addressLine2 = json.optString("AddressLine2", null);
        user.addressLine3 = json.optString("AddressLine3", null);
        user.addressLine4 = json.optString("AddressLine4", null);
        return user;
    }

    public JSONObject toJson() throws JSONException {
        // org.json removes a key whose value is null, so null fields are left out of the result
        // rather than written as JSON null.
        return new JSONObject().put("Id", id).put("Name", name).put("FirstName", firstName).put("LastName", lastName)
                .put("Email", email).put("Password", password).put("PatronStateId", patronStateId)
                .put("AddressLine1", addressLine1).put("AddressLine2", addressLine2)
                .put("AddressLine3", addressLine3).put("AddressLine4", addressLine4);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPatronStateId() {
        return patronStateId;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getAddressLine3() {
        return addressLine3;
    }

    public String getAddressLine4() {
        return addressLine4;
    }

    public boolean isAccountDeferred() {
        return accountDeferred;
    }

    public long getDeferredUntil() {
        return deferredUntil;
    }

    /**
     * Sets the flag and its date in one call, so the two are always replaced together.
     */
    public void setDeferral(boolean accountDeferred, long deferredUntil) {
        this.accountDeferred = accountDeferred;
        this.deferredUntil = deferredUntil;
    }
}
