package modules.dataUpdateModule;

import android.content.Context;
import android.os.Bundle;

import core.ServerUrls;
import core.communication.BaseRequest;
import core.communication.BaseResponse;
import core.communication.DownloadService;
import core.communication.DownloadUtils;
import core.logging.MessageFactory;

import exceptions.SerializableException;

import modules.dataUpdateModule.PrivateKeysData.PrivateKeyParser;
import modules.dataUpdateModule.VersionData.ConfigurationParser;
import modules.dataUpdateModule.VersionData.ConfigurationVersionHolder;
import modules.flashPassManagerModule.FlashPassAnimData.FlashPassAnimationParser;

import mticketing.vixtechnology.com.vixmticketingsdk.R;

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
        resultCode = step;
        try {
            switch (step) {
                case CONFIGURATION:
                    request("Configuration", new JSONObject(), ConfigurationParser.class);
                    break;
                case PRIVATE_KEY:
                    request("PrivateKey", new JSONObject().put("KeyId", versions.getRsaKeyId()), PrivateKeyParser.class);
                    break;
                case FLASH_PASS:
                    request("FlashPassAnimations", new JSONObject().put("FlashPassAnimationId", versions.getFlashPassAnimationId()),
                            FlashPassAnimationParser.class);
                    break;
                default:
                    sender.send(MessageFactory.createMessage(requestId, context, R.string.sdk_data_updated));
            }
        } catch (Exception e) {
            sendError(requestId, e);
        }
    }

    private void request(String operation, JSONObject params, Class<? extends DownloadUtils.Parser> parser) throws Exception {
        new DownloadService().start(context, params, ServerUrls.getUrl(context, operation), parser, createCallback());
    }

    @Override
    public DownloadUtils.ResultCallback createCallback() {
        return new DownloadUtils.ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int code, String message) {
                sender.send(MessageFactory.createError(requestId, code, message));
            }

            @Override
            public void onResult(Bundle bundle) {
                if (resultCode == CONFIGURATION) {
                    versions = (ConfigurationVersionHolder) ((BaseResponse) bundle.getSerializable("response")).getBody();
                }
                sender.send(MessageFactory.createProgressMessage(requestId, "update step " + (resultCode + 1) + " of " + DONE + " done"));
                onResultCode(resultCode + 1);
            }

            @Override
            public void onException(SerializableException ex) {
                sender.send(MessageFactory.createException(requestId, ex));
            }
        };
    }
}
