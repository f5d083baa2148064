package app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service base ForegroundService extends: a started service that nothing binds to.
 */
public class BaseService extends Service {
    public IBinder onBind(Intent intent) {
        return null;
    }
}
