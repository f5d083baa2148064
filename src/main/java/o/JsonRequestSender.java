package o;

import org.json.JSONObject;

/**
 * Sends a JSON request to a path and answers the listener.
 */
public interface JsonRequestSender
{

    public abstract void send(String path, JSONObject body, JsonResponseListener listener);
}
