package core.communication;

import android.content.Context;

import core.RequestFactory;

import exceptions.IncorrectDeviceIDException;
import exceptions.SDKNotInitializedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IntentService that sends the SDK's requests (DownloadService2 does the work); start and
 * download hand a request to it.
 */
public class DownloadService extends DownloadUtils.DownloadService2 {

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Posts the operation's JSON to url; the parser reads the answer and the callback gets the
     * result.
     */
    public void start(Context context, JSONObject params, String url, Class<? extends DownloadUtils.Parser> parser,
                      DownloadUtils.ResultCallback callback) throws JSONException, SDKNotInitializedException, IncorrectDeviceIDException {
        download(context, RequestFactory.createRequest(context, url, params), parser, callback);
    }

    public void download(Context context, DownloadUtils.RequestBuilder request, Class<? extends DownloadUtils.Parser> parser,
                         DownloadUtils.ResultCallback callback) throws SDKNotInitializedException {
        if (context == null) {
            throw new SDKNotInitializedException();
        }
        request.setParser(parser).setCallback(callback).send(context, DownloadService.class);
    }
}
