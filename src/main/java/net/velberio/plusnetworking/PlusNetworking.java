package net.velberio.plusnetworking;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.UUID;

import net.velberio.plusnetworking.crypto.RequestSigner;

import okhttp3.Callback;
import okhttp3.CertificatePinner;
import lib.CharBlockState;
import okhttp3.OkHttpClient;
import lib.IntBlockState;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends signed JSON requests through an HTTP client that is configured
 * for one environment, optionally with certificate pinning.
 *
 * Example implementation:
 *
 * PlusNetworking velberio = new PlusNetworking("appid", "appsecret", Ambiente.Test);
 *
 * Certificate pinning is configured by passing one or more
 * CertificatePinningRule objects, each holding a host pattern and the pin
 * valid for that pattern:
 *
 * PlusNetworking velberio = new PlusNetworking("appid", "appsecret", Ambiente.Test,
 *      new CertificatePinningRule[] {
 *          rule
 *      });
 *
 * Requests are then sent with the post method.
 */

public final class PlusNetworking {


    // region Local state

    /**
     * HTTP client used for all requests of this instance
     */

    private OkHttpClient httpClient;

    private static final MediaType jsonKey;

    /**
     * Environment this instance is configured for
     */

    protected Ambiente environment;

    /**
     * Random UUID created once per instance and sent in the signed header
     */

    private String nonce;

    /**
     * Signing engine used to create request signatures
     */

    private RequestSigner signer;

    /**
     * App id as provided with the constructor
     */
     
    private String appId;

    /**
     * App secret as provided with the constructor
     */
     
    private String appSecret;

    private String tokenPrefix;
    
    private String tokenSuffix;

    // endregion

    // region Constructor

    /**
     * Creates an instance whose HTTP client uses no certificate pinning.
     *
     * @param identifier The App ID
     * @param secret The App secret
     * @param configuration A value of Ambiente defining which API to call
     */
    public PlusNetworking(java.lang.String identifier, java.lang.String secret, Ambiente configuration) {
        this(identifier, secret, configuration, null);
    }

    /**
     * Creates an instance whose HTTP client uses the given
     * certificate pinning rules.
     *
     * @param identifier The App ID
     * @param secret The App secret
     * @param configuration A value of Ambiente defining which API to call
     * @param rules Array of CertificatePinningRule objects each referencing
     *              a host pattern and the pin valid for that pattern
     */
    public PlusNetworking(java.lang.String identifier, java.lang.String secret, Ambiente configuration, CertificatePinningRule[] rules) {
        int decoder = 10 - (byte) KeyEvent.getModifierMetaStateMask();
        int[] yson = new int[0x0];
        Object[] o = new Object[1];
        PlusNetworking.decodeInts(decoder, yson, o);
        this.tokenPrefix = ((java.lang.String) o[0]).intern();

        long j = SystemClock.elapsedRealtimeNanos();
        decoder = 68 + (j >= 0 ? (j == 0 ? 0 : 1) : -1);
        yson = new int[0x0];
        o = new Object[1];
        PlusNetworking.decodeInts(decoder, yson, o);
        this.tokenSuffix = ((java.lang.String) o[0]).intern();
        
        this.appId = identifier;
        this.appSecret = secret;
        this.environment = configuration;

        UUID uuid = java.util.UUID.randomUUID();
        java.lang.String uuidString = uuid.toString();
        this.nonce = uuidString;

        this.signer = new RequestSigner(this.tokenPrefix, this.tokenSuffix);

        OkHttpClient.Builder c = new OkHttpClient.Builder();

        if (rules != null) {
            CertificatePinner.Builder r = new CertificatePinner.Builder();
            for (CertificatePinningRule mRule : rules) {
                r.add(mRule.pattern, mRule.pin);
            }

            c.certificatePinner(r.build());
        }

        this.httpClient = c.build();

    }

    static void initKeys( ){
	PlusNetworking.keyTable = new int[]{};
	keyD = 0x509c;
	keyA = 0x3475;
	keyB = 0x583e;
	keyC = 0xa82a;

    }

    public static char keyA;

    public static char keyB;

    public static char keyC;

    public static char keyD;

    public static int[] keyTable;

    static{

	PlusNetworking.initKeys();
        int decoder = TextUtils.getTrimmedLength("") + 31;
        int[] yson = new int[0x0];
        Object[] o = new Object[1];
        PlusNetworking.decodeInts(decoder, yson, o);
        jsonKey = MediaType.parse(((java.lang.String) o[0]).intern());
    }


    // endregion

    /**
     * Decodes pairs of ints block by block with the shared key table and
     * stores the first length chars of the result as a String in out[0].
     */
    private static void decodeInts(int length, int[] data, Object[] out){
        synchronized (IntBlockState.lock) {
            char[] c = new char[0x04];
            char[] d = new char[data.length << 0x01];
            int[] kk = keyTable.clone();

            IntBlockState.index = 0;

            while (IntBlockState.index < data.length) {
                c[0] = (char) (data[IntBlockState.index] >> 0x10);
                c[1] = (char) (data[IntBlockState.index]);
                c[2] = (char) (data[IntBlockState.index + 1] >> 0x10);
                c[3] = (char) (data[IntBlockState.index + 1]);
                IntBlockState.left = (c[0] << 0x10) + c[1];
                IntBlockState.right = (c[2] << 0x10) + c[3];

                IntBlockState.updateKeys(kk);

                for (int i = 0; i < 0x10; i++) {
                    IntBlockState.right = IntBlockState.round(IntBlockState.left ^= kk[i])
                            ^ IntBlockState.right;
                    int tmp = IntBlockState.left;
                    IntBlockState.left = IntBlockState.right;
                    IntBlockState.right = tmp;
                }
                int tmp = IntBlockState.left;
                IntBlockState.left = IntBlockState.right;
                IntBlockState.right = tmp;
                IntBlockState.right ^= kk[0x10];
                IntBlockState.left ^= kk[0x11];

                int tmp0 = IntBlockState.left;
                int tmp1 = IntBlockState.right;

                c[0] = (char) (IntBlockState.left >>> 0x10);
                c[1] = (char) (IntBlockState.left);
                c[2] = (char) (IntBlockState.right >>> 0x10);
                c[3] = (char) (IntBlockState.right);

                IntBlockState.updateKeys(kk);
                d[IntBlockState.index << 0x01] = c[0];
                d[(IntBlockState.index << 0x01) + 1] = c[1];
                d[(IntBlockState.index << 0x01) + 2] = c[2];
                d[(IntBlockState.index << 0x01) + 3] = c[3];
                IntBlockState.index += 0x02;
            }

            out[0] = new String(d, 0x00, length);
        }

	}

    /**
     * Decodes pairs of chars with the static char keys and stores the
     * first length chars of the result as a String in out[0].
     */
    private static void decodeChars(int length, char[] data, Object[] out){
        synchronized (CharBlockState.lock) {
            char[] result = new char[data.length];

            CharBlockState.index = 0;

            while (CharBlockState.index < data.length) {
                char[] block = new char[0x02];
                block[0] = data[CharBlockState.index];
                block[1] = data[CharBlockState.index + 1];

                int sum = 0xe358;
                for (int i = 0; i < 0x10; i += 0x01) {
                    block[1] -= ((((block[0] << 0x04) + keyA) ^ (block[0] + sum)
                            ^ ((block[0] >>> 0x05) + keyB)));

                    block[0] -= ((((block[1] << 0x04) + keyC) ^ (block[1] + sum)
                            ^ ((block[1] >>> 0x05) + keyD)));

                    sum -= 0x9e37;
                }

                result[CharBlockState.index] = block[0];
                result[CharBlockState.index + 1] = block[1];
                CharBlockState.index += 0x02;
            }

            out[0] = new String(result, 0x00, length);
        }

	}

    // region Public methods

    /**
     * Sends the given content as JSON to the target path of the configured
     * environment, with signed headers, through the HTTP client created
     * during construction of this instance.
     *
     * @param target Path appended to the base URL of the environment
     * @param content The caller provided content as key value pairs in JSONObject
     * @param callback User defined callback to be used when the network call returns
     */

    public final void post(java.lang.String target, org.json.JSONObject content, final Callback callback) {
        Request.Builder builder = new Request.Builder();
        java.lang.StringBuilder prepend = new java.lang.StringBuilder();

        java.lang.String plusURL;
        int decoder;
        Object[] o = new Object[1];
        switch (this.environment) {
            case Test:
                decoder = 56 - TextUtils.lastIndexOf("", '0', 0, 0);
                PlusNetworking.decodeInts(decoder, new int[0x0], o);
                plusURL = ((java.lang.String) o[0]).intern();
                break;
            case Prod:
                decoder = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 50;
                PlusNetworking.decodeInts(decoder, new int[0x0], o);
                plusURL = ((java.lang.String) o[0]).intern();
                break;
            case Stage:
                decoder = (ViewConfiguration.getEdgeSlop() >> 16) + 53;
                PlusNetworking.decodeChars(decoder, new char[0x0], o);
                plusURL = ((java.lang.String) o[0]).intern();
                break;
            default:
                plusURL = "";
        }

        java.lang.String o1 = prepend.append(plusURL).append(target).toString();
        Request.Builder withUrl = builder.url(o1);

        decoder = 6 - View.MeasureSpec.getMode(0);
        Object[] secretName = new Object[1];
        PlusNetworking.decodeChars(decoder, new char[0x0], secretName);
        Request.Builder withSecret = withUrl.header(((java.lang.String) secretName[0]).intern(), this.appSecret);

        decoder = 12 - Gravity.getAbsoluteGravity(0, 0);
        Object[] fixedName = new Object[1];
        PlusNetworking.decodeInts(decoder, new int[0x0], fixedName);
        java.lang.String fixedHeaderName = ((java.lang.String) fixedName[0]).intern();
        decoder = TextUtils.getOffsetAfter("", 0) + 31;
        Object[] fixedValue = new Object[1];
        PlusNetworking.decodeInts(decoder, new int[0x0], fixedValue);
        Request.Builder withFixed = withSecret.header(fixedHeaderName, ((java.lang.String) fixedValue[0]).intern());

        java.lang.String timestamp = "" + System.currentTimeMillis();
        java.lang.String prefix = this.signer.initial;

        decoder = 1 - (ViewConfiguration.getPressedStateDuration() >> 16);
        Object[] first = new Object[1];
        PlusNetworking.decodeInts(decoder, new int[]{-1645912122, 1660926645}, first);
        java.lang.String separator1 = ((java.lang.String) first[0]).intern();

        decoder = (ViewConfiguration.getScrollBarSize() >> 8) + 1;
        Object[] second = new Object[1];
        PlusNetworking.decodeInts(decoder, new int[]{-1645912122, 1660926645}, second);
        java.lang.String separator2 = ((java.lang.String) second[0]).intern();

        decoder = 1 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        Object[] third = new Object[1];
        PlusNetworking.decodeInts(decoder, new int[]{-1645912122, 1660926645}, third);
        java.lang.String credentials = prefix + separator1 + this.nonce + separator2 + timestamp
                + ((java.lang.String) third[0]).intern();

        java.lang.String signature = this.signer.sign(this.signer.initial + this.nonce + timestamp, this.appId);

        decoder = 4 - View.resolveSizeAndState(0, 0, 0);
        Object[] authorizationName = new Object[1];
        PlusNetworking.decodeInts(decoder, new int[]{-702748810, -78438364}, authorizationName);

        Request request = withFixed.header(((java.lang.String) authorizationName[0]).intern(), credentials + signature)
                .post(RequestBody.create(PlusNetworking.jsonKey, content.toString()))
                .build();
        this.httpClient.newCall(request).enqueue(callback);

    }

    // endregion

}
