package o;

import org.json.JSONObject;

class JsonRequestHandler
    implements setSubtitleTextColor
{

    JsonRequestHandler()
    {
    }

    /**
     * Passes both outcomes to the listener unchanged: the success string, or the error code,
     * message and throwable.
     */
    public void ICustomTabsCallback(String s, JSONObject jsonobject, final setTitleMargin listener)
    {
        setCardBackgroundColor.onNavigationEvent(s, jsonobject, new setCardBackgroundColor.ICustomTabsCallback() {

            public void extraCallback(String s)
            {
                listener.ICustomTabsCallback(s);
            }

            public void onNavigationEvent(int i, String s, Throwable throwable)
            {
                listener.ICustomTabsCallback(i, s, throwable);
            }
        });
    }
}
