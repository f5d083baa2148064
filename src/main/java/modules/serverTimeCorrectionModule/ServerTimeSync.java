/*
 * Handles the server-time API through a download-and-callback cycle. dispatch records the
 * requested action and starts a download of the server-time request, parsed by ServTimeParser. The
 * callback from createCallback reads that stored action to pick a handler. Action 0 sends the
 * server time back as a response bundle. Action 1 stores a new clock correction through
 * ServerTimeCorrector and reports the stored offset. Download errors and parser or transport
 * exceptions are forwarded to the MessageSender as error or exception messages.
 */
package modules.serverTimeCorrectionModule;

import android.content.Context;
import android.os.Bundle;

import core.logging.MessageFactory;
import core.SdkPreferences;
import core.RequestFactory;
import core.communication.AbstractAPIHandler;
import core.communication.DownloadService;
import core.communication.DownloadUtils;

import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import modules.serverTimeCorrectionModule.ServerTimeCorrectionData.ServTimeParser;
import modules.serverTimeCorrectionModule.ServerTimeCorrectionData.TimeCorrectionStore;

import mticketing.vixtechnology.com.vixmticketingsdk.R;

import org.json.JSONException;

import sdk.APIResponse;
import sdk.MessageSender;

public class ServerTimeSync extends AbstractAPIHandler {



    public ServerTimeSync(int messageType, Context appContext, MessageSender sender) {
        super(messageType, appContext, sender);

    }

    private void handleServerTime(Bundle extraData){

        Bundle resultData = new Bundle();

        // The "response" value is the millisecond time put there by ServTimeParser, passed through
        // unchanged under "serverTime".
        resultData.putLong("serverTime", extraData.getLong("response"));

        this.sender.send(MessageFactory.createResponse(this.messageType, this.appContext, APIResponse.Status.ok, R.string.server_time_received, resultData));

    }

    private void handleCorrection(Bundle extraData){

        try {

            ServerTimeCorrector.setServerTime(extraData.getLong("response"));
            // The reported value is read back from the store, so it shows the whole-second offset
            // as saved rather than the raw server time.
            this.sender.send(MessageFactory.createMessage(this.messageType, this.appContext.getString(R.string.correction_time_updated) + ": " + TimeCorrectionStore.getCorrection(SdkPreferences.getInstance(this.appContext))));

        } catch (SDKNotInitializedException e) {
            this.reportException(this.messageType, e);
        }

    }

    private void downloadCorrection(){
        try {
            // Both download methods send the same server-time request and parser. Only the action
            // saved in dispatch decides which handler receives the result.
            new DownloadService().download(this.appContext, RequestFactory.createServerTimeRequest(this.appContext),ServTimeParser.class, this.createCallback());
        } catch (JSONException | SDKNotInitializedException err) {
            this.reportException(this.messageType, err);
        }
    }

    private void downloadServerTime(){
        try {
            new DownloadService().download(this.appContext, RequestFactory.createServerTimeRequest(this.appContext),ServTimeParser.class, this.createCallback());
        } catch (JSONException | SDKNotInitializedException err) {
            this.reportException(this.messageType, err);
        }
    }

    // 0 fetches the server time, 1 updates the stored time correction
    @Override
    public void dispatch(int action) {
        // The action must be stored before the download starts because onResult reads this field
        // later. Calling dispatch again before a reply arrives changes which handler that reply
        // reaches.
        this.action = action;
        // Actions other than 0 and 1 start no download and send nothing.
        switch (this.action){

            case 0:
                this.downloadServerTime();
                break;
            case 1:
                this.downloadCorrection();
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
            public void onError(int sError, String message) {
                // Download errors go to the caller as an error message carrying the original error
                // code and text.
                sender.send(MessageFactory.createError(messageType, sError, message));
            }

            @Override
            public void onResult(Bundle extraData) {
                // Results for any other action value are dropped without a reply.
                switch (action) {

                    case 0:
                        handleServerTime(extraData);
                        break;
                    case 1:
                        handleCorrection(extraData);
                        break;
                }
            }

            @Override
            public void onException(SerializableException ex) {
                sender.send(MessageFactory.createException(messageType, ex));
            }
        };
    }

    /**
     * startCorrection and fetchServerTime are the public entry points for actions 1 and 0.
     */
    public void startCorrection(){
        this.dispatch(1);
    }

    public void fetchServerTime(){
        this.dispatch(0);
    }

}
