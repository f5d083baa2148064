package o;

/**
 * Listener of a JSON request: the response text, or the error code, message and throwable.
 */
public interface JsonResponseListener
{

    public abstract void onResponse(String response);

    public abstract void onError(int code, String message, Throwable throwable);
}
