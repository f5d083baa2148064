package o;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push service's REST client: keeps the bodies posted to each path and answers
 * with how many that path holds. A request without a body fails with 400.
 */
public class RestClient
{

    private static final Map<String, List<JSONObject>> posted = new HashMap<String, List<JSONObject>>();

    public static void post(String path, JSONObject body, ResponseHandler handler)
    {
        if (body == null)
        {
            handler.onFailure(400, "{\"errors\":[\"A body is required\"]}", null);
            return;
        }
        List<JSONObject> bodies = posted.get(path);
        if (bodies == null)
        {
            bodies = new ArrayList<JSONObject>();
            posted.put(path, bodies);
        }
        bodies.add(body);
        try
        {
            handler.onSuccess(new JSONObject().put("success", true).put("count", bodies.size()).toString());
        }
        catch (JSONException e)
        {
            handler.onFailure(500, e.getMessage(), e);
        }
    }

    public static interface ResponseHandler
    {

        public abstract void onSuccess(String response);

        public abstract void onFailure(int code, String message, Throwable throwable);
    }
}
