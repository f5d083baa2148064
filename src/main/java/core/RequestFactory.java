/*
 * Wraps an operation's JSON into a POST request and adds the reseller id, device id and timestamp
 * to it; createServerTimeRequest is the same with an empty JSON body.
 */
package core;

import android.content.Context;

import core.communication.DownloadUtils;
import core.logging.JsonDateUtils;

import exceptions.IncorrectDeviceIDException;
import exceptions.SDKNotInitializedException;

import modules.common.DeviceInitializer;
import modules.serverTimeCorrectionModule.ServerTimeCorrector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the requests to the ticketing server: a POST of the operation's JSON with the reseller
 * id, the device id and the corrected time added.
 */
public class RequestFactory {

    public static DownloadUtils.RequestBuilder createRequest(Context context, String url, JSONObject params)
            throws JSONException, SDKNotInitializedException, IncorrectDeviceIDException {
        // A null context fails here, before the device id is checked or any field is added.
        if (context == null) {
            throw new SDKNotInitializedException();
        }
        // The device id is checked before getDeviceId writes it into the request.
        DeviceInitializer.verifyDeviceId(context);
        // These puts change the caller's JSONObject in place and replace any keys already named
        // ResellerId, DeviceId or Timestamp.
        params.put("ResellerId", SdkSettings.getResellerId(context));
        params.put("DeviceId", DeviceInitializer.getDeviceId(context));
        // The corrected time comes from getCorrectedTime(0), turned into a decimal string and then
        // into a JSON date.
        params.put("Timestamp", JsonDateUtils.toJsonDate(Long.toString(ServerTimeCorrector.getCorrectedTime(0))));
        return new DownloadUtils.RequestBuilder()
                .setMethod(DownloadUtils.METHOD_POST)
                .setUrl(url)
                .setParams(params.toString());
    }

    public static DownloadUtils.RequestBuilder createServerTimeRequest(Context context) throws JSONException, SDKNotInitializedException {
        return createRequest(context, ServerUrls.getUrl(context, "ServerTime"), new JSONObject());
    }
}
