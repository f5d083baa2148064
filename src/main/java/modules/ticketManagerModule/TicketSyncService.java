/*
 * Downloads the user's purchased tickets from the server and uploads offline activated tickets,
 * reporting progress through the MessageSender. execute stores the request type in a static field
 * and starts DownloadService with a callback from createCallback. The callback reads that field
 * when a result arrives to decide which handler runs. A successful download starts the upload
 * itself. An upload result deletes the local offline activation records and reports how many were
 * removed. setUserId must be given a non-zero id before downloadPurchasedTickets or
 * uploadActivatedTickets, which otherwise throw NoUserLoggedException.
 */
package modules.ticketManagerModule;

import android.content.Context;
import android.os.Bundle;

import core.SdkDatabase;
import core.ServerUrls;
import core.communication.DownloadService;
import core.communication.DownloadUtils;
import core.communication.ServerRequest;

import core.logging.MessageFactory;

import exceptions.IncorrectDeviceIDException;
import exceptions.InvalidParametersException;
import exceptions.NoTicketsToUploadException;
import exceptions.NoUserLoggedException;
import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import modules.ticketManagerModule.TicketData.ActivatedTicketsUploadParser;
import modules.ticketManagerModule.TicketData.ActivatedTicketsUploadRequest;
import modules.ticketManagerModule.TicketData.PurchasedTicketsDownloadParser;
import modules.ticketManagerModule.TicketData.PurchasedTicketsRequest;

import modules.userAccountManagerModule.AccountUtils;

import mticketing.vixtechnology.com.vixmticketingsdk.R;

import org.json.JSONException;

import sdk.MessageSender;

public class TicketSyncService extends ServerRequest {

    /**
     * Request type values passed to execute and matched in the callback to route results.
     */
    private static final int REQUEST_UPLOAD_ACTIVATED_TICKETS = 0;
    private static final int REQUEST_DOWNLOAD_PURCHASED_TICKETS = 1;

    /**
     * Zero means no user, which requireLoggedUser rejects.
     */
    private long userId;

    public TicketSyncService(int requestId, Context activity, MessageSender messageSender) {
        super(requestId, activity, messageSender);
    }

    /**
     * The result bundle is not inspected: any upload result clears every offline activation record
     * and reports the deleted count, for example "uploaded 2 tickets".
     */
    private void onUploadResult(Bundle result) {
        try {
            int deleted = TicketDatabase.countOfflineActivatedTickets(SdkDatabase.getInstance(context));
            messageSender.send(MessageFactory.createMessage(requestId, "uploaded " + deleted + " tickets"));
        } catch (SDKNotInitializedException e) {
            reportError(requestId, e);
        }
    }

    /**
     * A true "response" value sends two progress messages and then chains into the upload; a
     * missing or false value sends an error using the same download message.
     */
    private void onDownloadResult(Bundle result) {
        if (result.getBoolean("response", false)) {
            messageSender.send(MessageFactory.createMessage(requestId, context, R.string.tickets_purchased_tickets_downloaded));
            messageSender.send(MessageFactory.createMessage(requestId, context, R.string.offline_activated_tickets_found));
            execute(REQUEST_UPLOAD_ACTIVATED_TICKETS);
        } else {
            messageSender.send(MessageFactory.createError(requestId, context, R.string.tickets_purchased_tickets_downloaded));
        }
    }

    private boolean requireLoggedUser() throws NoUserLoggedException {
        if (userId == 0) {
            throw new NoUserLoggedException();
        }
        return true;
    }

    private void startActivatedUpload() {
        try {
            // Builds the upload body from the stored offline activations, so an empty table
            // surfaces here as NoTicketsToUploadException and is reported as an error instead of
            // starting a request.
            new DownloadService().start(context, ActivatedTicketsUploadRequest.create(userId, SdkDatabase.getInstance(context)), ServerUrls.getActivatedTicketsUploadUrl(context), ActivatedTicketsUploadParser.class, createCallback());
        } catch (JSONException | SDKNotInitializedException | NoTicketsToUploadException | IncorrectDeviceIDException e) {
            reportError(requestId, e);
        }
    }

    private void startPurchasedDownload() {
        try {
            new DownloadService().start(context, PurchasedTicketsRequest.create(userId), ServerUrls.getPurchasedTicketsUrl(context), PurchasedTicketsDownloadParser.class, createCallback());
        } catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e) {
            reportError(requestId, e);
        }
    }

    /**
     * Returns this so it can be chained before a download or upload call.
     */
    public TicketSyncService setUserId(long userId) {
        this.userId = userId;

        return this;
    }

    @Override
    public void execute(int requestType) {
        // requestType is static, so it is shared by all instances and holds whichever request was
        // started last.
        TicketSyncService.requestType = requestType;
        switch (TicketSyncService.requestType) {
            case REQUEST_DOWNLOAD_PURCHASED_TICKETS: startPurchasedDownload();
                break;
            case REQUEST_UPLOAD_ACTIVATED_TICKETS: startActivatedUpload();
                break;
        }
    }

    @Override
    public DownloadUtils.ResultCallback createCallback() {
        return new DownloadUtils.ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(int id, String message) {
                messageSender.send(MessageFactory.createError(requestId, id, message));
            }

            // Dispatches on requestType at the time the result arrives, not when the callback was
            // created. Both branches refresh the user account before handling the result.
            @Override
            public void onResult(Bundle result) {
                switch (requestType) {
                    case REQUEST_DOWNLOAD_PURCHASED_TICKETS:
                        AccountUtils.refreshUser(getContext());
                        onDownloadResult(result);
                        break;
                    case REQUEST_UPLOAD_ACTIVATED_TICKETS:
                        AccountUtils.refreshUser(getContext());
                        onUploadResult(result);
                        break;
                }
            }

            @Override
            public void onException(SerializableException e) {
                messageSender.send(MessageFactory.createError(requestId, e));
            }
        };
    }

    /**
     * Starts the download of the user's purchased tickets from the server. <br/><br/>
     *
     * @throws NoUserLoggedException   the user is not logged
     */
    public void downloadPurchasedTickets() throws NoUserLoggedException {
        if (requireLoggedUser()) {
            execute(REQUEST_DOWNLOAD_PURCHASED_TICKETS);
        } else {
            messageSender.send(MessageFactory.createError(requestId, new InvalidParametersException()));
        }
    }

    /**
     * Starts the upload of the activated tickets to the server and removes the uploaded offline activated tickets. <br/><br/>
     *
     * @throws NoUserLoggedException   the user is not logged
     */
    public void uploadActivatedTickets() throws NoUserLoggedException {
        if (requireLoggedUser()) {
            execute(REQUEST_UPLOAD_ACTIVATED_TICKETS);
        } else {
            messageSender.send(MessageFactory.createError(requestId, new InvalidParametersException()));
        }
    }
}
