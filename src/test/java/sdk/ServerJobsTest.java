package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.velberio.myCicero.Console;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The SDK's network jobs through APIProvider, as an app calls it with a Handler, against the ticket server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest
{
    static final String RESELLER = "RS-0001", KEY = "b7e1c0de-5a1e-4c3b-9d2f-reseller0001";

    private Console console;
    private Context context;
    private final List<Message> messages = new ArrayList<>();
    private Handler handler;

    @Before
    public void setUp()
    {
        console = new Console();
        context = console.activity.getApplicationContext();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
    }

    /** Runs the call and the host's part, and gives the final message of the operation. */
    private APIResponse call(Runnable call) throws Exception
    {
        shadowOf(Looper.getMainLooper()).idle();
        messages.clear();
        call.run();
        console.settle();
        for (Message m : messages) {
            if (m.what == 0) return (APIResponse) m.obj;
        }
        throw new AssertionError("no final message in " + messages);
    }

    private static void assertOk(String expected, APIResponse r)
    {
        assertEquals(r.toString(), APIResponse.Status.ok, r.getStatus());
        if (expected != null) assertEquals(expected, r.getMessage());
    }

    @Test
    public void initAndUpdateDownloadsConfigurationKeyAndAnimationsThenInitSucceeds() throws Exception
    {
        assertNull(APIProvider.init(context, RESELLER, KEY, handler));
        assertOk("SDK data updated", call(() -> APIProvider.initAndUpdate(context, RESELLER, KEY, handler)));
        assertNotNull(APIProvider.init(context, RESELLER, KEY, handler));
        assertOk("SDK initialized", call(() -> APIProvider.init(context, RESELLER, KEY, handler)));
        assertNotNull(APIProvider.getFlashPassForToday());
        assertOk("SDK data updated", call(() -> APIProvider.update(handler)));
    }
}
