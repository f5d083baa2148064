package o;

public class ThreadRunner
{
    /**
     * Starts a named thread only when asInterface allows it. Otherwise the task runs synchronously
     * on the caller's thread.
     */
    public final void runWithName(Runnable task, String name)
    {
        if (setNavigationContentDescription.asInterface())
        {
            (new Thread(task, name)).start();
        } else
        {
            task.run();
            return;
        }
    }
}
