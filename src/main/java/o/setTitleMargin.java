package o;

/**
 * Listener of a JSON request: the response text, or the error code, message and throwable.
 */
public interface setTitleMargin
{

    public abstract void ICustomTabsCallback(String s);

    public abstract void ICustomTabsCallback(int i, String s, Throwable throwable);
}
