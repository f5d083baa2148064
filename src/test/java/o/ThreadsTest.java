/*
 * Checks the threading helpers by recording, in a thread-safe list, the thread name or looper that
 * each task sees. ThreadRunner.runWithName runs a task on the calling thread when called from a
 * worker, and on a thread named "named" when called from the main thread. The executor from
 * ThreadUtils.createNamedExecutor runs tasks in order on "queue" threads, and mainHandler posts
 * onto the main looper. A second test shows the decorator lambdas hand back the state they get and
 * that increments under ItemInvoker.LOCK are not lost.
 */
package o;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThreadsTest {

    @Test
    public void threadRunnerLeavesTheMainThreadAndThreadUtilsKeepsOrder() throws Exception {
        final List<String> ran = new CopyOnWriteArrayList<>();
        final ThreadRunner runner = new ThreadRunner();
        // Called from a worker thread, the task runs right there with the worker's name; join
        // makes it the first entry.
        Thread t = new Thread(() -> runner.runWithName(() -> ran.add("caller " + Thread.currentThread().getName()), "named"), "worker");
        t.start();
        t.join();
        // Called from the main thread, the task runs on a thread named "named", which the test
        // does not join.
        runner.runWithName(() -> ran.add("main " + Thread.currentThread().getName()), "named");
        // Tasks run in submission order on threads named "queue"; shutdown plus awaitTermination
        // waits up to five seconds for both.
        ThreadPoolExecutor executor = ThreadUtils.createNamedExecutor("queue");
        executor.execute(() -> ran.add("1 " + Thread.currentThread().getName()));
        executor.execute(() -> ran.add("2 " + Thread.currentThread().getName()));
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);
        // Robolectric runs main-looper posts only when the looper is idled, which the next line
        // does.
        ThreadUtils.mainHandler().post(() -> ran.add("handler " + (Looper.myLooper() == Looper.getMainLooper())));
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 50 times 20 ms, one second, for all five entries, since the "named" thread's
        // task may finish late.
        for (int i = 0; i < 50 && ran.size() < 5; i++) Thread.sleep(20);
        assertEquals(5, ran.size());
        assertEquals("caller worker", ran.get(0));
        assertEquals(true, ran.contains("main named"));
        assertEquals(true, ran.indexOf("1 queue") < ran.indexOf("2 queue"));
        assertEquals(true, ran.contains("handler true"));
    }

    @Test
    public void typesTakeWhatTheirCallersHandIn() throws Exception {
        // StateDecorator returns its input and ViewDecorator forwards to it, so the same ViewState
        // instance comes back even with a null view.
        final StateDecorator state = viewState -> viewState;
        ViewDecorator view = (decoratedView, viewState) -> state.decorate(viewState);
        ViewState viewState = new ViewState();
        assertEquals(viewState, view.decorate(null, viewState));
        // Each increment holds ItemInvoker.LOCK, so two threads add exactly two to the value read
        // before either started.
        Runnable count = () -> { synchronized (ItemInvoker.LOCK) { ItemInvoker.counter++; } };
        int before = ItemInvoker.counter;
        Thread a = new Thread(count), b = new Thread(count);
        a.start(); b.start(); a.join(); b.join();
        assertEquals(before + 2, ItemInvoker.counter);
    }
}
