/*
 * Sends a JSON body to a path through RestClient.post and relays the outcome to the caller's
 * listener.
 */
package o;

import org.json.JSONObject;

class JsonRequestHandler
    implements JsonRequestSender
{

    JsonRequestHandler()
    {
    }

    public void send(String path, JSONObject body, final JsonResponseListener listener)
    {
        // On success the response string is passed on, and on failure the code, message and
        // throwable are forwarded unchanged.
        RestClient.post(path, body, new RestClient.ResponseHandler() {

            public void onSuccess(String response)
            {
                listener.onResponse(response);
            }

            public void onFailure(int code, String message, Throwable throwable)
            {
                listener.onError(code, message, throwable);
            }
        });
    }
}
