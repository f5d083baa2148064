/*
 * Threading helpers: a factory for a named single-thread executor, and a Handler on the main
 * looper that is asynchronous on Android P and later.
 */
package o;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
  public static ThreadPoolExecutor createNamedExecutor(
      final String name) {
    ThreadFactory threadFactory = (Runnable newRunnable) -> {
      Thread thread = new Thread(newRunnable, name);
      thread.setPriority(Thread.MAX_PRIORITY);
      return thread;
    };
    // With zero core threads, at most one thread, and an unbounded queue, tasks run one at a time
    // in submission order, and the idle thread exits after 15 seconds.
    ThreadPoolExecutor executor =
        new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque<>(),
            threadFactory);
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }

  // A Handler on the main/UI thread
  public static Handler mainHandler() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return Api28Handler.create(Looper.getMainLooper());
    } else {
      return new Handler(Looper.getMainLooper());
    }
  }

  /**
   * Kept in its own class so that Handler.createAsync, which needs API 28, is reached only after
   * the SDK check passes.
   */
  static class Api28Handler {
    public static Handler create(Looper looper) {
      return Handler.createAsync(looper);
    }
  }
}
