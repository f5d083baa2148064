/*
 * Hosts a purchase page in a WebView and returns a ticket token to a Cordova caller. onCreate
 * picks the language from the launching intent's extras and inflates the layout, then
 * prepareWebView loads APIProvider's purchase URL for that language. Pressing the layout's button
 * asks APIProvider for a ticket token, and the Handler reply becomes an OK result carrying a JSON
 * ticket, an ERROR result, or a toast. Every plugin result goes through the static cordovaContext,
 * so setContextCallBack has to run before the activity can report anything. Resource names and log
 * texts are produced at runtime by decodeString and decodeChars and turned into IDs by
 * getResourceId, while the static commandCounter and interfaceCounter are updated throughout, each
 * step writing one as the other plus a constant, modulo 128.
 */
package net.velberio.plugins.Vix;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.List;

import modules.AtacPurchaseModule.dataStructureModule.ticketToken.OrderedTicket;

import decoder.CharDecoderState;
import decoder.StringDecoderState;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

import sdk.APIProvider;
import sdk.APIResponse;

/**
 * Registers itself as the click listener of its layout button, so onClick must check the view ID
 * before acting.
 */
public class VixActivity extends Activity implements View.OnClickListener {

    /**
     * charOffset is added to firstChar to form the first character of every decodeString result.
     */
    public static int charOffset;
    /**
     * keyA to keyD are the four round keys that decodeChars mixes into each pair; all are set by
     * initDecodeTables.
     */
    public static char keyA;
    public static char keyB;
    public static char keyC;
    public static char keyD;
    /**
     * offset is added to decodeString's length argument, and base is added to its start argument
     * to index into the tables.
     */
    public static int offset;
    public static int base;
    /**
     * decodeString reads this array whenever it is non-null and falls back to encodedShorts
     * otherwise; initDecodeTables assigns it a non-null array, so the byte branch is the one
     * taken.
     */
    public static byte[] encodedBytes;
    public static short[] encodedShorts;
    private WebView wv;
    private static String TAG;
    /**
     * Static so that a callback set before the activity starts is seen by the instance; each
     * success, error and back-press result is sent through it.
     */
    private static CallbackContext cordovaContext;
    /**
     * Stays ENG unless onCreate finds the language extra matching the decoded value.
     */
    private APIProvider.Language language = APIProvider.Language.ENG;
    private ProgressBar progressBar;
    private TextView tv;
    /**
     * Only starts at 1; interfaceCounter starts at 0, and after each update both stay in the range
     * 0 to 127.
     */
    private static int commandCounter = 1;
    private static int interfaceCounter;
    private List<String> consoleMsgs;

    static {
        // Must run before the first decodeString call below, because that call relies on offset,
        // base and charOffset being set.
        initDecodeTables();
        Object[] tagResult = new Object[1];
        decodeString((byte) (Color.alpha(0) + 118), -29 - TextUtils.indexOf("", '0', 0, 0),
                AndroidCharacter.getMirror('0') + 1786563825, 785681202 - (android.os.Process.myTid() >> 22),
                (short) TextUtils.getTrimmedLength(""), tagResult);
        // Used as the tag of every Log call in the class, including those inside the Handler.
        TAG = ((String) tagResult[0]).intern();
        int counter = interfaceCounter + 19;
        commandCounter = counter % 128;
        if (counter % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout's resource type and name are decoded first, and getResourceId turns them into
        // the ID that setContentView needs.
        super.onCreate(savedInstanceState);
        Object[] layoutType = new Object[1];
        decodeString((byte) (View.MeasureSpec.getMode(0) - 29), getPackageName().length() - 51,
                getResources().getString(2131755154).substring(0, 6).codePointAt(0) + 1786563824,
                785681305 + getResources().getString(2131755009).substring(0, 17).length(),
                (short) (-1 - TextUtils.indexOf("", '0', 0)), layoutType);
        String layoutTypeName = ((String) layoutType[0]).intern();
        Object[] layoutName = new Object[1];
        decodeChars(getResources().getString(2131755009).substring(0, 17).codePointAt(14) - 46, new char[]{}, layoutName);
        setContentView(getResourceId(layoutTypeName, ((String) layoutName[0]).intern()));
        Bundle extras = getIntent().getExtras();


        // Without extras the language stays ENG; with them, ITA is chosen only when the value
        // under the decoded key matches the decoded value, ignoring case.
        if (extras != null) {
            int counter = commandCounter + 41;
            interfaceCounter = counter % 128;
            Object[] languageKey = new Object[1];
            decodeString((byte) (getApplicationInfo().targetSdkVersion - 105),
                    getResources().getString(2131755154).substring(0, 6).length() - 34,
                    getResources().getString(2131755009).substring(0, 17).codePointAt(4) + 1786563818,
                    getApplicationInfo().targetSdkVersion + 785681296,
                    (short) (getPackageName().length() - 23), languageKey);
            String langStr = extras.getString(((String) languageKey[0]).intern());
            Object[] languageValue = new Object[1];
            decodeString((byte) (getApplicationInfo().targetSdkVersion + 81), getPackageName().codePointAt(2) - 144,
                    getPackageName().codePointAt(5) + 1786563784,
                    getResources().getString(2131755154).substring(0, 6).length() + 785681330,
                    (short) (getPackageName().codePointAt(4) - 112), languageValue);

            if (langStr.equalsIgnoreCase(((String) languageValue[0]).intern())) {
                counter = interfaceCounter + 85;
                commandCounter = counter % 128;
                language = APIProvider.Language.ITA;
                counter = interfaceCounter + 35;
                commandCounter = counter % 128;
            }
        }
        // Has to follow setContentView, since prepareWebView looks its WebView up in the inflated
        // layout.
        prepareWebView();
        Object[] buttonType = new Object[1];
        decodeChars(getResources().getString(2131755009).substring(0, 17).length() - 15,
                new char[]{'\uea37', '\ua1f1'}, buttonType);
        final String buttonTypeName = ((String) buttonType[0]).intern();
        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        Object[] buttonName = new Object[1];
        decodeString((byte) (getResources().getString(2131755199).substring(0, 6).codePointAt(3) + 27),
                -28 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                1786563899 - TextUtils.getCapsMode("", 0, 0),
                android.os.Process.getGidForName("") + 785681312,
                (short) (getResources().getString(2131755199).substring(0, 6).codePointAt(4) - 49), buttonName);
        // Looks the button up by decoded type and name; onClick repeats the same lookup to
        // recognise clicks on it.
        findViewById(getResourceId(buttonTypeName, ((String) buttonName[0]).intern())).setOnClickListener(this);
        Object[] progressType = new Object[1];
        decodeChars(Gravity.getAbsoluteGravity(0, 0) + 2, new char[]{'\uea37', '\ua1f1'}, progressType);
        final String progressTypeName = ((String) progressType[0]).intern();
        Object[] progressIdentificator = new Object[1];
        decodeChars(getPackageName().codePointAt(2) - 105, new char[]{}, progressIdentificator);
        // Assigned after prepareWebView; the progress callbacks that use it reach the UI thread
        // only after onCreate returns.
        progressBar = (ProgressBar) findViewById(getResourceId(progressTypeName, ((String) progressIdentificator[0]).intern()));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The return value follows the parity of the first sum: with commandCounter at 1, counter
        // becomes 32, so true is returned.
        int counter = commandCounter + 31;
        interfaceCounter = counter % 128;
        boolean result = counter % 2 == 0;
        counter = commandCounter + 9;
        interfaceCounter = counter % 128;
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches hand the item to the superclass, so no menu item is handled here.
        int counter = interfaceCounter + 35;
        commandCounter = counter % 128;
        boolean handled;
        if (counter % 2 == 0) {
            item.getItemId();
            handled = super.onOptionsItemSelected(item);
            int length = ((Object[]) null).length;
        } else {
            item.getItemId();
            handled = super.onOptionsItemSelected(item);
        }
        counter = interfaceCounter + 59;
        commandCounter = counter % 128;
        return handled;
    }

    /**
     * Stores the callback for all later results; it has to be called before the activity receives
     * a button click or back press, or before loading fails.
     */
    public static void setContextCallBack(CallbackContext callbackContext) {
        int counter = commandCounter + 75;
        interfaceCounter = counter % 128;

        if (counter % 2 != 0) {
            cordovaContext = callbackContext;
            ((VixActivity) null).superHashCode();
        } else {
            cordovaContext = callbackContext;
        }

    }

    /**
     * Finds the WebView by decoded name, configures it, and loads the purchase URL, reporting an
     * ERROR and closing if any step of the load fails.
     */
    private void prepareWebView() {

        Object[] webViewType = new Object[1];
        decodeChars(50 - AndroidCharacter.getMirror('0'), new char[]{'\uea37', '\ua1f1'}, webViewType);
        final String webViewTypeName = ((String) webViewType[0]).intern();
        Object[] webViewName = new Object[1];
        decodeString((byte) (getResources().getString(2131755155).substring(0, 6).length() + 30),
                View.getDefaultSize(0, 0) - 28, getPackageName().codePointAt(3) + 1786563860,
                getPackageName().codePointAt(1) + 785681112,
                (short) (getResources().getString(2131755154).substring(0, 6).codePointAt(5) - 101), webViewName);
        wv = (WebView) findViewById(getResourceId(webViewTypeName, ((String) webViewName[0]).intern()));
        wv.getSettings().setPluginState(WebSettings.PluginState.ON);
        // JavaScript is enabled for the purchase page; a plain WebViewClient makes links open
        // inside this WebView rather than in another app.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {

                // Shows the bar only while a load is below 100 and the bar is hidden; for example,
                // progress 40 makes it visible and sets 40, while progress 100 sets 100 and then
                // hides it.
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }

                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }

            }
        });

        try {

            Object[] logMessage = new Object[1];
            decodeString((byte) (TextUtils.getCapsMode("", 0, 0) + 18),
                    getResources().getString(2131755154).substring(0, 6).codePointAt(2) - 139,
                    getApplicationInfo().targetSdkVersion + 1786563828,
                    getResources().getString(2131755199).substring(0, 6).codePointAt(2) + 785681150,
                    (short) (getApplicationInfo().targetSdkVersion - 32), logMessage);
            Log.d(TAG, ((String) logMessage[0]).intern());

            // The URL depends on the language chosen in onCreate; any exception thrown from here
            // to loadUrl lands in the catch block.
            String url = APIProvider.getPurchaseURL(language);
            Object[] urlMessage = new Object[1];
            decodeString((byte) (47 - TextUtils.indexOf("", "")), getPackageName().length() - 51,
                    1786563860 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                    (ViewConfiguration.getJumpTapTimeout() >> 16) + 785681253,
                    (short) KeyEvent.normalizeMetaState(0), urlMessage);
            Log.d(TAG, ((String) urlMessage[0]).intern() + url);
            wv.loadUrl(url);

        } catch (Exception exc) {
            // Logs a decoded message and the stack trace, then sends a decoded text as an ERROR
            // result and closes the activity, which relies on cordovaContext having been set.
            Object[] exceptionMessage = new Object[1];
            decodeChars(getApplicationInfo().targetSdkVersion + 9, new char[]{}, exceptionMessage);
            Log.d(TAG, ((String) exceptionMessage[0]).intern());
            exc.printStackTrace();
            Object[] errorMessage = new Object[1];
            decodeString((byte) (getApplicationInfo().targetSdkVersion - 80),
                    getResources().getString(2131755155).substring(0, 6).length() - 34,
                    1786563756 + getResources().getString(2131755155).substring(0, 6).codePointAt(1),
                    Color.argb(0, 0, 0, 0) + 785681269,
                    (short) (getPackageName().codePointAt(13) - 101), errorMessage);
            cordovaContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ((String) errorMessage[0]).intern()));
            finish();
        }
        // Runs after either the successful load or the error path, since the catch block does not
        // return.
        int counter = commandCounter + 75;
        interfaceCounter = counter % 128;
    }

    @Override
    public void onClick(View view) {
        // Logs each click, but requests a token only when the clicked view's ID equals the button
        // ID resolved from the decoded type and name.
        int counter = interfaceCounter + 81;
        commandCounter = counter % 128;
        Object[] clickMessage = new Object[1];
        decodeString((byte) (getPackageName().length() + 21), getPackageName().length() - 51,
                getPackageName().length() + 1786563836, getApplicationInfo().targetSdkVersion + 785681260,
                (short) (ViewConfiguration.getScrollDefaultDelay() >> 16), clickMessage);
        Log.d(TAG, ((String) clickMessage[0]).intern());
        int clickedId = view.getId();
        Object[] buttonType = new Object[1];
        decodeChars(TextUtils.lastIndexOf("", '0', 0) + 3, new char[]{'\uea37', '\ua1f1'}, buttonType);
        final String buttonTypeName = ((String) buttonType[0]).intern();
        float minVolume = AudioTrack.getMinVolume();
        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        Object[] buttonName = new Object[1];
        decodeString((byte) (getPackageName().length() + 56),
                getResources().getString(2131755154).substring(0, 6).length() - 34,
                (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 1786563899,
                785681311 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
                (short) (getPackageName().codePointAt(17) - 67), buttonName);
        if (clickedId == getResourceId(buttonTypeName, ((String) buttonName[0]).intern())) {
            counter = commandCounter + 27;
            interfaceCounter = counter % 128;
            Object[] buttonMessage = new Object[1];
            decodeString((byte) (getPackageName().codePointAt(11) - 103), -29 - TextUtils.indexOf("", '0'),
                    ImageFormat.getBitsPerPixel(0) + 1786563870, getApplicationInfo().targetSdkVersion + 785681282,
                    (short) KeyEvent.normalizeMetaState(0), buttonMessage);
            Log.d(TAG, ((String) buttonMessage[0]).intern());
            // With no callback set there is nowhere to send a result, so only an error is logged
            // and no token is requested.
            if (cordovaContext == null) {

                Object[] missingContextMessage = new Object[1];
                decodeChars(getPackageName().length() + 1, new char[]{}, missingContextMessage);
                Log.e(TAG, ((String) missingContextMessage[0]).intern());
            } else {
                Object[] tokenMessage = new Object[1];
                decodeChars(getPackageName().codePointAt(7) - 80, new char[]{}, tokenMessage);
                Log.d(TAG, ((String) tokenMessage[0]).intern());
                // The no-argument Handler binds to the current thread's Looper, here the UI
                // thread, so handleMessage may show toasts and call finish.
                APIProvider.getTicketToken(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        try {
                            Log.d(TAG, msg.obj.toString());
                            // msg.obj is cast to APIResponse for status, message and bundle; a
                            // failed cast lands in the catch block below.
                            APIResponse.Status status = ((APIResponse) msg.obj).getStatus();
                            String message = ((APIResponse) msg.obj).getMessage();

                            Bundle b = ((APIResponse) msg.obj).getBundle();

                            // A bundle marks success: the ordered ticket and token string are
                            // wrapped in PlusOrderedTicket, converted to JSON with Gson, sent as
                            // OK, and the activity closes.
                            if (b != null) {
                                OrderedTicket ot = (OrderedTicket) b.getSerializable("orderedTicket");
                                PlusOrderedTicket po = new PlusOrderedTicket(ot, b.getString("ticketToken"));
                                Gson gson = new Gson();
                                String jsonString = gson.toJson(po);
                                cordovaContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonString));
                                finish();
                            } else {

                                // Without a bundle only error and exception statuses are acted on;
                                // any other status leaves the activity open with nothing sent.
                                if (status.equals(APIResponse.Status.error) || status.equals(APIResponse.Status.exception)) {

                                    // The message is compared with string resources found by name;
                                    // an invalid session shows a toast asking the user to choose a
                                    // ticket and keeps the activity open for a retry.
                                    if (message.equals(getString(getResourceId("string", "vix_error_session_invalid")))) {

                                        Toast.makeText(getBaseContext(), "Selezionare un titolo per procedere.", Toast.LENGTH_SHORT).show();
                                    } else if (message.equals(getString(getResourceId("string", "vix_error_time")))) {

                                        // A time error is reported as a JSON ERROR with status and
                                        // type fields, after which the activity closes.
                                        JSONObject obj = new JSONObject();
                                        obj.put("status", "exception");
                                        obj.put("type", "TimeStampTooOldException");
                                        cordovaContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, obj));
                                        finish();
                                    } else {

                                        // Any other error message is shown to the user as is, and
                                        // the activity stays open.
                                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                                    }


                                }
                            }
                        } catch (Exception e) {
                            // Any failure while handling the reply is reported as an ERROR with
                            // fixed text, and the activity closes.
                            Log.d(TAG, "Eccezione in handleMEssage");
                            e.printStackTrace();
                            cordovaContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Error retrieving purchase Token"));
                            finish();
                        }
                    }
                });
            }
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key down sends a decoded ERROR text and closes the activity, returning true so
        // the event is consumed; other keys go to the superclass.
        int counter = interfaceCounter + 99;
        commandCounter = counter % 128;
        boolean actionDown;
        if (counter % 2 == 0) {
            int action = event.getAction();
            int quotient = 66 / 0;
            actionDown = action == KeyEvent.ACTION_DOWN;
        } else {
            actionDown = event.getAction() == KeyEvent.ACTION_DOWN;
        }
        if (actionDown) {
            counter = commandCounter + 63;
            interfaceCounter = counter % 128;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Object[] backMessage = new Object[1];
                decodeChars(getResources().getString(2131755199).substring(0, 6).length() + 25, new char[]{}, backMessage);
                cordovaContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ((String) backMessage[0]).intern()));
                finish();
                return true;
            }
        }
        boolean handled = super.onKeyDown(keyCode, event);
        counter = commandCounter + 111;
        interfaceCounter = counter % 128;
        if (counter % 2 != 0) {
            ((VixActivity) null).superHashCode();
        }
        return handled;
    }

    /**
     * Sets the constants both decoders read; the static initializer calls it before any decoding
     * takes place.
     */
    static void initDecodeTables() {
        charOffset = -1786563787;
        offset = 27;
        encodedBytes = new byte[]{};
        base = -785681202;
        keyD = '\u5d80';
        keyA = '\u0ec6';
        keyB = '\u6548';
        keyC = '\u7eb8';
    }

    // Builds a string from the encoded tables, each char relative to the previous one, into result[0].
    private static void decodeString(byte xorKey, int length, int firstChar, int start, short delta, Object[] result) {
        // Works under StringDecoderState.lock because the index, current, previous and counter it
        // updates are shared static fields.
        String decoded;
        synchronized (StringDecoderState.lock) {
            StringBuilder builder = new StringBuilder();
            // The char count is length plus offset; the special value -1 means the count is read
            // from the table at base plus start, plus offset.
            int charCount = length + offset;
            boolean lengthFromTable = charCount == -1;
            if (lengthFromTable) {
                if (encodedBytes != null) {
                    charCount = (byte) (encodedBytes[base + start] + offset);
                } else {
                    charCount = (short) (encodedShorts[base + start] + offset);
                }
            }
            // A count of zero or less yields an empty string. Otherwise the first char is
            // firstChar plus charOffset, and each further char is the previous one plus the table
            // value, shifted by delta and XORed with xorKey.
            if (charCount > 0) {
                // Reading runs backwards from the top of the entry: with a count of 3 given
                // directly, index starts at start plus base plus 1, and the two further chars come
                // from that position and then from start plus base.
                StringDecoderState.index = start + charCount - 2 + base + (lengthFromTable ? 1 : 0);
                StringDecoderState.current = (char) (firstChar + charOffset);
                builder.append(StringDecoderState.current);
                StringDecoderState.previous = StringDecoderState.current;
                StringDecoderState.counter = 1;
                while (StringDecoderState.counter < charCount) {
                    if (encodedBytes != null) {
                        byte value = encodedBytes[StringDecoderState.index--];
                        StringDecoderState.current = (char) (StringDecoderState.previous + ((byte) (value + delta) ^ xorKey));
                    } else {
                        short value = encodedShorts[StringDecoderState.index--];
                        StringDecoderState.current = (char) (StringDecoderState.previous + ((short) (value + delta) ^ xorKey));
                    }
                    builder.append(StringDecoderState.current);
                    StringDecoderState.previous = StringDecoderState.current;
                    StringDecoderState.counter++;
                }
            }
            decoded = builder.toString();
        }
        // Returned through the array instead of a return value; callers read result[0] and intern
        // it.
        result[0] = decoded;
    }

    // Deciphers pairs of chars in 16 rounds and keeps the first 'remainder' chars in objects[0].
    private static void decodeChars(int remainder, char[] passedChars, Object[] objects) {
        String decoded;
        // Holds CharDecoderState.lock because the loop index is a shared static field.
        synchronized (CharDecoderState.lock) {
            char[] firstCharArray = new char[passedChars.length];
            CharDecoderState.index = 0;
            char[] tempArray = new char[2];
            // Each step deciphers passedChars two at a time, so the array length is expected to be
            // even.
            while (CharDecoderState.index < passedChars.length) {
                tempArray[0] = passedChars[CharDecoderState.index];
                tempArray[1] = passedChars[CharDecoderState.index + 1];
                // s starts at 58224 and drops by 40503 each round as an int; each round first
                // updates the second char from the first with keyA and keyB, then the first from
                // the second with keyC and keyD.
                int s = 58224;
                for (int i = 0; i < 16; i++) {
                    tempArray[1] -= tempArray[0] + s ^ (tempArray[0] << 4) + keyA ^ (tempArray[0] >>> 5) + keyB;
                    tempArray[0] -= tempArray[1] + s ^ (tempArray[1] << 4) + keyC ^ (tempArray[1] >>> 5) + keyD;
                    s -= 40503;
                }
                firstCharArray[CharDecoderState.index] = tempArray[0];
                firstCharArray[CharDecoderState.index + 1] = tempArray[1];
                CharDecoderState.index += 2;
            }
            // remainder must lie between 0 and the array length, since that many chars are taken
            // from the start of the deciphered array.
            decoded = new String(firstCharArray, 0, remainder);
        }
        objects[0] = decoded;
    }

    /**
     * Resolves a resource by name and type in the app's own package; getIdentifier returns 0 when
     * nothing matches.
     */
    private int getResourceId(String resourceType, String resourceName) {

        int counter = interfaceCounter + 33;
        commandCounter = counter % 128;
        final int resourceId = getResources().getIdentifier(resourceName, resourceType, getPackageName());
        counter = commandCounter + 119;
        interfaceCounter = counter % 128;
        if (counter % 2 != 0) {
            int quotient = 20 / 0;
        }

        return resourceId;
    }

    // Calls Activity.hashCode() directly, bypassing any override.
    private int superHashCode() {
        return super.hashCode();
    }
}
