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
public class setCardBackgroundColor
{

    private static final Map<String, List<JSONObject>> posted = new HashMap<String, List<JSONObject>>();

    public static void onNavigationEvent(String s, JSONObject jsonobject, ICustomTabsCallback handler)
    {
        if (jsonobject == null)
        {
            handler.onNavigationEvent(400, "{\"errors\":[\"A body is required\"]}", null);
            return;
        }
        List<JSONObject> bodies = posted.get(s);
        if (bodies == null)
        {
            bodies = new ArrayList<JSONObject>();
            posted.put(s, bodies);
        }
        bodies.add(jsonobject);
        try
        {
            handler.extraCallback(new JSONObject().put("success", true).put("count", bodies.size()).toString());
        }
        catch (JSONException e)
        {
            handler.onNavigationEvent(500, e.getMessage(), e);
        }
    }

    public static interface ICustomTabsCallback
    {

        public abstract void extraCallback(String s);

        public abstract void onNavigationEvent(int i, String s, Throwable throwable);
    }
}
