/*
 * Robolectric tests of several small library types. They cover PathRouter dispatching by path
 * prefix, LanguageStore persisting through PreferenceStore, and PluginBridge storing values and
 * answering a Cordova callback. They also cover ViewModelHolder clearing a screen's data sources,
 * EmptyViewCallback as an androidx animation listener, and ValueSource and ExtrasListener used by
 * a caller. Each test builds its objects directly and checks only their observable results.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;

import androidx.core.view.ViewCompat;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The handler answers with its name followed by the path it receives, so the body shows both
     * which handler ran and what remainder of the path it got.
     */
    private static PathRouter.ResponseHandler answer(String name)
    {
        return path -> new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream((name + path).getBytes()));
    }

    private static String body(WebResourceResponse response) throws Exception
    {
        // Reads the whole response stream and turns it into text with the platform charset.
        return new String(response.getData().readAllBytes());
    }

    @Test
    public void pathRouterHandsEachPrefixItsRestAndRefusesAPathWithoutSlashes() throws Exception
    {
        // Two handlers share /assets/, and the first returns null for anything not ending in .png,
        // so the router falls through to the next. For example, /assets/img/a.png gives
        // png:img/a.png, while /assets/index.html gives assets:index.html.
        PathRouter router = new PathRouter.Builder()
                .addPathHandler("/assets/", path -> path.endsWith(".png") ? answer("png:").handle(path) : null)
                .addPathHandler("/assets/", answer("assets:"))
                .addPathHandler("/res/", answer("res:")).build();
        assertEquals("png:img/a.png", body(router.handle(Uri.parse("https://appassets.androidplatform.net/assets/img/a.png"))));
        assertEquals("assets:index.html", body(router.handle(Uri.parse("https://appassets.androidplatform.net/assets/index.html"))));
        assertEquals("res:x.css", body(router.handle(Uri.parse("https://appassets.androidplatform.net/res/x.css"))));
        // The same host and path over http get no response.
        assertNull(router.handle(Uri.parse("http://appassets.androidplatform.net/res/x.css")));
        try {
            // A prefix without slashes is rejected as soon as it is added, before build.
            new PathRouter.Builder().addPathHandler("assets", answer(""));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void languageStoreKeepsTheLanguageInTheAppsPreferences()
    {
        LanguageStore store = new LanguageStore(new PreferenceStore(context));
        // With nothing stored yet, the store reports en.
        assertEquals("en", store.getLanguage());
        store.setLanguage("it");
        // A new store over a new PreferenceStore sees the value, so it lives in the app's
        // preferences and not in the object.
        assertEquals("it", new LanguageStore(new PreferenceStore(context)).getLanguage());
        store.setLanguage("de");
        assertEquals("de", new LanguageStore(new PreferenceStore(context)).getLanguage());
    }

    @Test
    public void pluginBridgeAppliesArgsAndAnswersThroughTheCallback() throws Exception
    {
        List<PluginResult> results = new ArrayList<>();
        // Collects every PluginResult in the list instead of sending it anywhere; the null
        // argument is the web view.
        CallbackContext callback = new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
        // An object argument is accepted and its keys are stored; a plain string such as lang=fr
        // is refused with false.
        assertTrue(PluginBridge.dispatchObjectEvent(new JSONArray("[{\"lang\":\"it\",\"count\":2,\"title\":\"Roma: {centro}, 2\"}]")));
        assertFalse(PluginBridge.dispatchObjectEvent(new JSONArray("[\"lang=fr\"]")));
        assertTrue(PluginBridge.dispatchStringList(new JSONArray("[[\"a\",\"b\"]]")));
        assertTrue(PluginBridge.setState(new JSONArray("[true]")));
        assertTrue(PluginBridge.sendValueResult(callback, new JSONArray("[\"lang\"]")));
        assertTrue(PluginBridge.sendValueResult(callback, new JSONArray("[\"missing\"]")));
        assertTrue(PluginBridge.sendConnect(callback));
        assertTrue(PluginBridge.sendValueResult(callback, new JSONArray("[\"title\"]")));

        // One result per sendValueResult or sendConnect call. The setter calls take no callback
        // and add nothing.
        assertEquals(4, results.size());
        // The title, which contains braces, a colon and a comma, comes back exactly as stored.
        assertEquals("Roma: {centro}, 2", new JSONObject(results.get(3).getMessage()).getString("value"));
        // Every result keeps the callback, so further results can still be delivered through the
        // same callback id.
        for (PluginResult r : results) assertTrue(r.getKeepCallback());
        assertEquals("it", new JSONObject(results.get(0).getMessage()).getString("value"));
        // An unknown key answers with an empty object, not with a null value.
        assertEquals(0, new JSONObject(results.get(1).getMessage()).length());
        JSONObject connect = new JSONObject(results.get(2).getMessage());
        // sendConnect reports the state from setState, the stored object as options (count 2) and
        // the list from dispatchStringList.
        assertTrue(connect.getBoolean("state"));
        assertEquals(2, connect.getJSONObject("options").getInt("count"));
        assertEquals("[\"a\",\"b\"]", connect.getJSONArray("items").toString());
    }

    /**
     * A minimal owner whose view model store is a plain list the test can inspect.
     */
    static class Screen implements ScopeOwner, ViewModelStoreProvider
    {
        final List<DataSource<?>> store = new ArrayList<>();

        public List<DataSource<?>> getViewModelStore() { return store; }
    }

    @Test
    public void viewModelHolderClearsTheViewsDataSources()
    {
        List<String> events = new ArrayList<>();
        ViewModelHolder.Listener<Object> listener = new ViewModelHolder.Listener<Object>() {
            public void onChanged(DataSource<Object> source, Object data) { events.add("changed " + data); }

            public void onCleared(DataSource<Object> source) { events.add("cleared " + source.getData()); }
        };
        Screen screen = new Screen();
        DataSource<Object> name = new DataSource<>(), count = new DataSource<>();
        name.addListener(listener);
        count.addListener(listener);
        screen.store.addAll(Arrays.asList(name, count));
        // The holder reaches the sources through the screen's store, and it is created before any
        // data is set.
        ViewModelHolder holder = ViewModelHolder.of(screen);
        name.setData("a");
        count.setData(2);
        holder.clear();
        // Changes arrive in the order they were set. clear then calls onCleared on each source in
        // store order, while its data is still readable, and empties the store.
        assertEquals(Arrays.asList("changed a", "changed 2", "cleared a", "cleared 2"), events);
        assertTrue(screen.store.isEmpty());
    }

    @Test
    public void emptyViewCallbackListensToAndroidxAnimations()
    {
        List<View> ended = new ArrayList<>();
        // Only onAnimationEnd is overridden, so EmptyViewCallback must supply the other listener
        // methods to be passed to setListener.
        EmptyViewCallback callback = new EmptyViewCallback() {
            @Override
            public void onAnimationEnd(View view) {
                ended.add(view);
            }
        };
        View first = new View(context), second = new View(context);
        // The same callback instance listens to both animations.
        ViewCompat.animate(first).alpha(0f).setDuration(10).setListener(callback).start();
        ViewCompat.animate(second).alpha(0f).setDuration(10).setListener(callback).start();
        // Idling the main looper for one second lets both 10 ms animations finish, and their ends
        // are reported in start order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(first, second), ended);
    }

    @Test
    public void valueSourceAndExtrasListenerTypesServeACaller()
    {
        // An anonymous class with only longValue and intValue compiles and is a BaseValueSource,
        // so ValueSource needs nothing more.
        ValueSource value = new ValueSource() {
            public long longValue() { return 7L; }

            public int intValue() { return 7; }
        };
        assertTrue(value instanceof BaseValueSource);
        ContainerItem first = new ContainerItem() { }, second = new ContainerItem() { };
        List<ContainerItem> bound = new ArrayList<>();
        // bind inserts at the given index and getItem returns the last entry. After binding first
        // at 0 and second at 1, the list is [first, second] and getItem gives second.
        ExtrasListener.ItemListener items = new ExtrasListener.ItemListener() {
            public boolean isReady() { return true; }

            public ContainerItem getItem() { return bound.get(bound.size() - 1); }

            public void bind(ContainerItem item, int index) { bound.add(index, item); }
        };
        // Written as a lambda, so initialize is ExtrasListener's single abstract method; the
        // container it receives is not used here.
        ExtrasListener extras = container -> {
            items.bind(first, 0);
            items.bind(second, 1);
        };
        extras.initialize(new ItemContainer() { });
        assertEquals(Arrays.asList(first, second), bound);
        assertEquals(second, items.getItem());
    }
}
