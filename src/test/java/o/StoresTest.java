/*
 * Tests three storage pieces: BaseOutcomeStore over a Repository and Cache, the ordered CacheMap,
 * and PreferenceLongDaoImpl over a Robolectric database. The outcome test covers save, update,
 * remove, influence filtering, storing unattributed event ids and refusing a null outcome. The map
 * test shows putIfAbsent keeps the first value and getEntry gives the entry before a key in
 * insertion order. The DAO test shows that a second insert for a key replaces the value and that
 * null values, missing keys and a null key all read as null.
 */
package o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Test
    public void outcomeStorePassesToTheRepositoryAndRefusesNull() {
        // An empty anonymous subclass gives an instance of the base store.
        BaseOutcomeStore store = new BaseOutcomeStore(new Logger(), new Repository(), new Cache()) {};
        store.saveOutcome(new OutcomeEvent("open", 1f));
        store.saveOutcome(new OutcomeEvent("buy", 2f));
        // Updating "buy" changes its weight from 2 to 3 and keeps it second in the list.
        store.updateOutcome(new OutcomeEvent("buy", 3f));
        assertEquals(3f, store.getOutcomes().get(1).weight, 0f);
        // Removing the first outcome, "open", leaves one.
        store.removeOutcome(store.getOutcomes().get(0));
        assertEquals(1, store.getOutcomes().size());

        // Once n1 is saved as an influence for "buy", it is filtered out of the candidates, so
        // only n2 comes back.
        store.saveInfluenceId("buy", "n1");
        List<Influence> open = store.getInfluences("buy", Arrays.asList(new Influence("n1"), new Influence("n2")));
        assertEquals(1, open.size());
        assertEquals("n2", open.get(0).id);
        store.saveUnattributedEventIds(new HashSet<>(Arrays.asList("e1", "e2")));
        assertEquals(2, store.getUnattributedEventIds().size());
        // A null outcome throws IllegalArgumentException and leaves the stored outcomes as they
        // were, still one.
        try {
            store.saveOutcome(null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(1, store.getOutcomes().size());
        }
    }

    @Test
    public void cacheMapKeepsOrderAndIndexInStep() {
        CacheMap<String, Integer> map = new CacheMap<>();
        // putIfAbsent returns null for a new key and the existing value for a present one without
        // replacing it; "a" still maps to 1 when removed.
        assertNull(map.putIfAbsent("a", 1));
        assertNull(map.putIfAbsent("b", 2));
        assertEquals(1, (int) map.putIfAbsent("a", 9));
        // getEntry returns the entry inserted just before the key, so "b" gives "a" and the first
        // key gives null.
        assertEquals("a", map.getEntry("b").getKey());
        assertNull(map.getEntry("a"));
        // After "a" is removed, "b" has no entry before it, and the removed key itself gives null.
        assertEquals(1, (int) map.remove("a"));
        assertFalse(map.containsKey("a"));
        assertNull(map.getEntry("b"));
        assertNull(map.getEntry("a"));
    }

    @Test
    public void preferenceLongDaoStoresAndReadsBack() {
        // The database file "prefs.db" is opened from the application context.
        PreferenceLongDaoImpl dao = new PreferenceLongDaoImpl(new Database(RuntimeEnvironment.getApplication(), "prefs.db"));
        dao.insert(new LongPreference("a", 1L));
        dao.insert(new LongPreference("b", null));
        // Inserting "a" a second time replaces its value, so it reads back 5.
        dao.insert(new LongPreference("a", 5L));
        assertEquals(5L, (long) dao.getLongValue("a"));
        assertNull(dao.getLongValue("b"));
        assertNull(dao.getLongValue("c"));
        assertNull(dao.getLongValue(null));
    }
}
