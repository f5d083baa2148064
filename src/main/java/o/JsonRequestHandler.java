package o;

import org.json.JSONObject;

class JsonRequestHandler
    implements JsonRequestSender
{

    JsonRequestHandler()
    {
    }

    /**
     * Passes both outcomes to the listener unchanged: the success string, or the error code,
     * message and throwable.
     */
    public void send(String s, JSONObject jsonobject, final JsonResponseListener listener)
    {
        RestClient.post(s, jsonobject, new RestClient.ResponseHandler() {

            public void onSuccess(String s)
            {
                listener.onResponse(s);
            }

            public void onFailure(int i, String s, Throwable throwable)
            {
                listener.onError(i, s, throwable);
            }
        });
    }
}
