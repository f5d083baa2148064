/*
 * Tests DataBucket, a singleton that must be initialized before use, opens one shared SQLite
 * database with a sosta table, and closes it only when closes match opens. It also tests the Sosta
 * model's repository methods: saving a list or an API JSON array, reading all, active or single
 * soste, and deleting them all. Each test first clears the private static instance by reflection.
 * A transaction listener records begin, commit and rollback to show that each save runs in one
 * transaction.
 */
package net.velberio.plugins.databucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

import net.velberio.plugins.databucket.model.Sosta;
import net.velberio.plusnetworking.Ambiente;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBucketTest
{
    /**
     * The Robolectric application of the running test, used for both the bucket and the Sosta
     * calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetInstance() throws Exception
    {
        // The singleton outlives each test's application; every test starts uninitialized.
        Field instance = DataBucket.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting a field with a null target sets the static value.
        instance.set(null, null);
    }

    @Test
    public void initializeInstanceCreatesTheNamedBucketsAndCountsOpens()
    {
        try {
            DataBucket.getInstance();
            fail("getInstance before initializeInstance");
        } catch (IllegalStateException expected) {
        }
        DataBucket.initializeInstance(context);
        DataBucket bucket = DataBucket.getInstance();
        // Repeated opens return the same database object.
        SQLiteDatabase db = bucket.openDatabase();
        assertSame(db, bucket.openDatabase());
        // sqlite_master lists the schema, so one row means the sosta table exists.
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", "sosta"});
        assertEquals(1, tables.getCount());
        tables.close();
        // Two opens need two closes: the database stays open after the first and is closed after
        // the second.
        bucket.closeDatabase();
        assertTrue(db.isOpen());
        bucket.closeDatabase();
        assertFalse(db.isOpen());
    }

    @Test
    public void sosteAreSavedReadAndDeleted() throws Exception
    {
        DateTime now = DateTime.now();
        // running ends an hour from now and ended ended two hours ago, so only running counts as
        // active.
        Sosta running = new Sosta("101", now.minusHours(1), now.plusHours(1), "V", "AB123CD", 1.5, "P1", "S1", "Centro", 120, 60, true, "Roma", "T1", "G1", Ambiente.Stage);
        Sosta ended = new Sosta("100", now.minusHours(3), now.minusHours(2), "V", "EF456GH", 1.0, "P1", "S2", "Centro", 60, 60, false, "Roma", "T1", "G1", Ambiente.Stage);
        Sosta.saveToRepository(context, Arrays.asList(running, ended));

        // Read back in the order 100, 101, which is the reverse of the save order.
        assertEquals(Arrays.asList("100", "101"), refs(Sosta.allFromRepository(context)));
        assertEquals(Arrays.asList("101"), refs(Sosta.attiveFromRepository(context)));
        Sosta read = Sosta.fromRepository(context, "101");
        // dataFine survives the round trip to the millisecond.
        assertEquals(running.dataFine.getMillis(), read.dataFine.getMillis());
        assertEquals("AB123CD", read.targa);
        assertEquals(Ambiente.Stage, read.ambiente);
        // An unknown rifVendita gives null.
        assertNull(Sosta.fromRepository(context, "999"));

        // The API's array replaces what was stored, in one transaction the listener sees.
        List<String> events = new ArrayList<>();
        // Each object gives its reference as RifVendita or RifSosta; the first ends in the far
        // future and the second in the past.
        Sosta.saveToRepository(context, new JSONArray("[{\"RifVendita\":\"7\",\"DataFine\":\"2099-01-01T11:00:00+01:00\"},"
                + "{\"RifSosta\":\"8\",\"DataFine\":\"2020-01-01T11:00:00Z\"}]"), listener(events));
        assertEquals(Arrays.asList("begin", "commit"), events);
        // The array replaced the two earlier rows, leaving only 7 and 8.
        assertEquals(Arrays.asList("7", "8"), refs(Sosta.allFromRepository(context)));

        // The same rifVendita twice rolls the whole save back.
        events.clear();
        try {
            // Saving the same Sosta twice repeats its rifVendita, so the save throws and the
            // transaction is rolled back.
            Sosta.saveToRepository(context, Arrays.asList(running, running), listener(events));
            fail("duplicate rifVendita");
        } catch (RuntimeException expected) {
        }
        assertEquals(Arrays.asList("begin", "rollback"), events);
        // After the rollback, the rows of the earlier save are still there, and 7 is still the
        // only active one.
        assertEquals(Arrays.asList("7"), refs(Sosta.attiveFromRepository(context)));

        Sosta.deleteAllFromRepository(context);
        assertTrue(Sosta.allFromRepository(context).isEmpty());
    }

    /**
     * Collects the rifVendita of each Sosta in list order.
     */
    private static List<String> refs(List<Sosta> soste)
    {
        List<String> refs = new ArrayList<>();
        for (Sosta s : soste) refs.add(s.rifVendita);
        return refs;
    }

    /**
     * Records each transaction callback as a word, so the order of begin, commit and rollback can
     * be compared.
     */
    private static SQLiteTransactionListener listener(final List<String> events)
    {
        return new SQLiteTransactionListener() {
            public void onBegin() { events.add("begin"); }
            public void onCommit() { events.add("commit"); }
            public void onRollback() { events.add("rollback"); }
        };
    }
}
