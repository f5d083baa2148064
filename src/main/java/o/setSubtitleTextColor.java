package o;

import org.json.JSONObject;

/**
 * Sends a JSON request to a path and answers the listener.
 */
public interface setSubtitleTextColor
{

    public abstract void ICustomTabsCallback(String s, JSONObject jsonobject, setTitleMargin listener);
}
