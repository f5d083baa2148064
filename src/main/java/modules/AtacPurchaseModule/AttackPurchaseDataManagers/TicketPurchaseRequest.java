/*
 * Requests a ticket token for a logged-in user and reports the outcome through the inherited
 * message sender. The caller sets the user ID and token, then calls requestTicket. requestTicket
 * checks them and starts a download of a TicketTokenRequest to the token endpoint, parsed by
 * TicketTokenParser. The callback passes errors and exceptions on unchanged. On a result it
 * refreshes the session, clears the stored purchase GUID and sends the token fields back with an
 * ok status. The resultCode field gates both starting the download and accepting its result.
 */
package modules.AtacPurchaseModule.AttackPurchaseDataManagers;

import android.content.Context;
import android.os.Bundle;

import core.communication.BaseRequest;
import core.communication.DownloadService;
import core.communication.DownloadUtils;
import core.logging.MessageFactory;

import exceptions.IncorrectDeviceIDException;
import exceptions.InvalidParametersException;
import exceptions.NoUserLoggedException;
import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import modules.AtacPurchaseModule.dataStructureModule.ticketToken.TicketTokenParser;
import modules.AtacPurchaseModule.dataStructureModule.ticketToken.TicketTokenRequest;
import modules.userAccountManagerModule.AccountUtils;

import org.json.JSONException;

import sdk.APIResponse;
import sdk.MessageSender;

public class TicketPurchaseRequest extends BaseRequest {

    private String userToken;
    private long userId;

    public TicketPurchaseRequest(int requestId, Context context, MessageSender sender) {
        super(requestId, context, sender);
    }

    private void handleResponse(Bundle result) {
        try {
            // Reset GUID after completing the request
            PurchaseDataStore.clearGuid(context);

            Bundle ticketTokenBundle = new Bundle();
            ticketTokenBundle.putInt("purchasedTicketPrice", result.getInt("purchasedTicketPrice"));
            ticketTokenBundle.putString("ticketToken", result.getString("ticketToken"));
            ticketTokenBundle.putSerializable("orderedTicket", result.getSerializable("orderedTicket"));

            // The message text is the token itself, while the bundle carries the price, token and
            // ordered ticket copied from the parsed result.
            sender.send(MessageFactory.create(requestId, APIResponse.Status.ok, result.getString("ticketToken"), ticketTokenBundle));
        } catch (SDKNotInitializedException e) {
            sendError(requestId, e);
        }

    }

    /**
     * A null or empty token returns false, which requestTicket reports as
     * InvalidParametersException; a token with user ID 0 instead throws NoUserLoggedException to
     * the caller.
     */
    private boolean ensureUserLogged(int resultCode) throws NoUserLoggedException {
        if (userToken == null || userToken.equalsIgnoreCase("")) {
            return false;
        }

        if (userId == 0) {
            throw new NoUserLoggedException();
        }

        return true;
    }

    private void startDownload() {
        DownloadUtils.ResultCallback callback = createCallback();

        try {
            // Failures while building or starting the request are sent as error messages instead
            // of being thrown.
            new DownloadService().start(
                    context,
                    TicketTokenRequest.create(userId, userToken),
                    SessionUrlBuilder.getTokenEndpointUrl(context),
                    TicketTokenParser.class,
                    callback
            );
        } catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e) {
            sendError(requestId, e);
        }
    }

    public TicketPurchaseRequest setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public TicketPurchaseRequest setUserToken(String token) {
        this.userToken = token;
        return this;
    }

    @Override
    public void onResultCode(int rc) {
        resultCode = rc;

        // Only code 0 starts the download; other codes are just stored.
        if (resultCode == 0) {
            startDownload();
        }
    }

    @Override
    public DownloadUtils.ResultCallback createCallback() {
        return new DownloadUtils.ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(int code, String message) {
                sender.send(MessageFactory.create(requestId, code, message));
            }

            @Override
            public void onResult(Bundle bundle) {
                // Checked again because resultCode may have changed since the download started; a
                // nonzero value drops the result without sending any message.
                if (resultCode == 0) {
                    AccountUtils.refreshSession(getContext());

                    handleResponse(bundle);
                }

            }

            @Override
            public void onException(SerializableException ex) {
                sender.send(MessageFactory.create(requestId, ex));
            }
        };
    }

    public void requestTicket() throws NoUserLoggedException {
        if (ensureUserLogged(0)) {
            // Passing 0 means a successful check always starts the download at once.
            onResultCode(0);
        } else {
            sender.send(MessageFactory.create(requestId, new InvalidParametersException()));
        }
    }

}
