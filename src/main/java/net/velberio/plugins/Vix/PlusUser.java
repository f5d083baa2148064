/*
 * Copies a User's identity, contact and address fields into an object with public fields, once, in
 * the constructor. Each value is stored exactly as its getter returns it, with no null checks or
 * defaults, so user itself must be non-null.
 */
package net.velberio.plugins.Vix;

import modules.userAccountManagerModule.UserData.User;

public class PlusUser {

    public String AddressLine1;
    public String AddressLine2;
    public String AddressLine3;
    public String AddressLine4;
    public String Email;
    public String FirstName;
    public long Id;
    public String LastName;
    public String Name;
    public String PatronStateId;


    public  PlusUser(User user){
        this.Id=user.getId();
        this.Name=user.getName();
        this.FirstName=user.getFirstName();
        this.LastName=user.getLastName();
        this.Email=user.getEmail();
        this.PatronStateId=user.getPatronStateId();
        this.AddressLine1=user.getAddressLine1();
        this.AddressLine2=user.getAddressLine2();
        this.AddressLine3=user.getAddressLine3();
        this.AddressLine4=user.getAddressLine4();
    }
}
