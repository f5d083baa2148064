/*
 * Runs the three downloads as a chain: start calls onResultCode(CONFIGURATION), each post hands
 * one request to the download machinery, and the callback from createCallback calls onResult,
 * which sends a progress message and moves on to the next step. The configuration answer is kept
 * in versions because the next two steps read its key id and animation id, so the steps must run
 * in this order. Reaching DONE sends the final data-updated message; a JSONException while
 * building a request body ends the chain with an error message.
 */
package modules.dataUpdateModule;

import android.content.Context;
import android.os.Bundle;

import core.communication.BaseRequest;
import core.communication.BaseResponse;
import core.communication.DownloadUtils;
import core.logging.MessageFactory;

import modules.dataUpdateModule.PrivateKeysData.PrivateKeyParser;
import modules.dataUpdateModule.VersionData.ConfigurationParser;
import modules.dataUpdateModule.VersionData.ConfigurationVersionHolder;
import modules.flashPassManagerModule.FlashPassAnimData.FlashPassAnimationParser;

import mticketing.vixtechnology.com.vixmticketingsdk.R;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.MessageSender;

/**
 * The data update: the configuration, then the private key it names (RsaKeyId), then the
 * FlashPass animations it names (FlashPassAnimationId). Each step sends a progress message and
 * the last one the final message.
 */
public class DataUpdateTask extends BaseRequest {

    private static final int CONFIGURATION = 0;
    private static final int PRIVATE_KEY = 1;
    private static final int FLASH_PASS = 2;
    /**
     * Also the step count in the progress text, so it must stay equal to the number of download
     * steps.
     */
    private static final int DONE = 3;

    private ConfigurationVersionHolder versions;

    public DataUpdateTask(int requestId, Context context, MessageSender sender) {
        super(requestId, context, sender);
    }

    public void start() {
        onResultCode(CONFIGURATION);
    }

    @Override
    public void onResultCode(int step) {
        // resultCode records the step in flight so that onResult knows which answer has arrived.
        resultCode = step;
        try {
            switch (step) {
                case CONFIGURATION:
                    post("Configuration", new JSONObject(), ConfigurationParser.class);
                    break;
                case PRIVATE_KEY:
                    // versions is non-null here only because the configuration step has already
                    // stored it.
                    post("PrivateKey", new JSONObject().put("KeyId", versions.getRsaKeyId()), PrivateKeyParser.class);
                    break;
                case FLASH_PASS:
                    post("FlashPassAnimations", new JSONObject().put("FlashPassAnimationId", versions.getFlashPassAnimationId()),
                            FlashPassAnimationParser.class);
                    break;
                default:
                    sender.send(MessageFactory.createMessage(requestId, context, R.string.sdk_data_updated));
            }
        } catch (JSONException e) {
            sendError(requestId, e);
        }
    }

    private void onResult(Bundle bundle) {
        // Only the configuration answer is kept; the key and animation answers are handled by
        // their parsers.
        if (resultCode == CONFIGURATION) {
            versions = (ConfigurationVersionHolder) ((BaseResponse) bundle.getSerializable("response")).getBody();
        }
        // After the configuration step resultCode is 0, so the text reads "update step 1 of 3
        // done" and step 1 starts next.
        sender.send(MessageFactory.createProgressMessage(requestId, "update step " + (resultCode + 1) + " of " + DONE + " done"));
        onResultCode(resultCode + 1);
    }

    @Override
    public DownloadUtils.ResultCallback createCallback() {
        return callback(this::onResult);
    }
}
