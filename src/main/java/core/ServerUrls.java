package core;

import android.content.Context;

import exceptions.SDKNotInitializedException;

import mticketing.vixtechnology.com.vixmticketingsdk.R;

/**
 * The addresses of the ticketing server: the base address in the resources followed by the
 * name of the operation (Configuration, PrivateKey, FlashPassAnimations, ServerTime, Register,
 * Login, LoginWithNewDevice, CheckPasswordChange, ChangeEmail, ChangeUserName, ChangePassword,
 * DeleteAccount, ForgotPassword, SetFiscalInformation, GetFiscalInformation, PurchasedTickets,
 * ActivatedTickets; the ticket token address is a resource of its own).
 */
public class ServerUrls {

    public static String getUrl(Context context, String operation) {
        if (context == null) {
            throw new SDKNotInitializedException();
        }
        return context.getString(R.string.server_url) + operation;
    }

    public static String getPurchasedTicketsUrl(Context context) {
        return getUrl(context, "PurchasedTickets");
    }

    public static String getActivatedTicketsUploadUrl(Context context) {
        return getUrl(context, "ActivatedTickets");
    }
}
