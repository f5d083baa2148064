package o;

public class ThreadRunner
{
    /**
     * Starts a named thread only when called on the main thread. Otherwise the task runs synchronously
     * on the caller's thread.
     */
    public final void runWithName(Runnable task, String name)
    {
        if (SystemInfo.isMainThread())
        {
            (new Thread(task, name)).start();
        } else
        {
            task.run();
            return;
        }
    }
}
