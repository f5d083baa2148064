/*
 * Builds a signed query URL for a session request. The constructor reads the base URL from
 * PurchaseDataStore. The caller then sets user ID, session ID and language through chained setters
 * and calls buildUrl. buildUrl stamps the server-corrected time and appends UserID, SessionID,
 * Timestamp, Lang and Hash in that order. The hash covers the same four values plus a connection
 * key from the string resources, so it changes whenever any of them or the timestamp changes.
 */
package modules.AtacPurchaseModule.AttackPurchaseDataManagers;

import android.content.Context;

import core.logging.VmtLog;

import exceptions.InvalidParametersException;
import exceptions.SDKNotInitializedException;

import java.util.Date;

import modules.security.HashUtils;
import modules.serverTimeCorrectionModule.ServerTimeCorrector;

import mticketing.vixtechnology.com.vixmticketingsdk.R;

public class SessionUrlBuilder {
    private Context context;

    private final String queryStart = "?";
    private final String paramSeparator = "&";
    /**
     * Each parameter template below contains this marker, which String.replace swaps for the real
     * value.
     */
    private final String placeholder = "%PH%";
    private final String userIdParam = "UserID=" + placeholder;
    private final String langParam = "Lang=" + placeholder;
    private final String sessionIdParam = "SessionID=" + placeholder;
    private final String timestampParam = "Timestamp=" + placeholder;
    private final String hashParam = "Hash=" + placeholder;

    private String baseUrl;
    private String sessionId;
    private long userId;
    private String language;

    /**
     * Fails early: a null context throws SDKNotInitializedException, and if no purchase URL is
     * stored, getPurchaseUrl throws PurchaseProcessException.
     */
    public SessionUrlBuilder(Context context) throws SDKNotInitializedException, PurchaseProcessException {
        if (context == null) {
            throw new SDKNotInitializedException();
        }

        this.context = context;
        // Read once here, so a URL stored later is not seen by this instance.
        this.baseUrl = PurchaseDataStore.getPurchaseUrl(context);
    }

    /**
     * Return the pre-defined ticket token endpoint from the resources.
     * @param context the current context
     * @return the ticket token endpoint URL
     */
    public static String getTokenEndpointUrl(Context context) {
        return context.getString(R.string.get_ticket_token_endpoint_url);
    }

    /**
     * Private method that generates the hash parameter for the
     * request
     */
    private String computeHash(String userId, String sessionId, String timestamp, String lang) {
        StringBuilder hashBuilder = new StringBuilder();

        hashBuilder.append(userId);
        hashBuilder.append(sessionId);
        hashBuilder.append(timestamp);
        hashBuilder.append(lang);
        // The key goes last, so for user 42, session abc, time 1000 and language en the hashed
        // input is 42abc1000en followed by the key.
        hashBuilder.append(context.getString(R.string.web_logic_connection_key));

        return HashUtils.hash(hashBuilder.toString());
    }

    /**
     * Build the token request URL parameters.
     * 
     * @param builder   the builder the parameters are appended to
     * @param timestamp the request timestamp
     * @throws InvalidParametersException
     */
    private void addUrlParameters(StringBuilder builder, long timestamp) throws InvalidParametersException, SDKNotInitializedException, PurchaseProcessException {
        // User Id, must be set
        if (userId == 0) {
            // A long field defaults to 0, so 0 means setUserId was never called or was given 0.
            throw new InvalidParametersException();
        }
        // UserID is always the first parameter, so it alone takes the question mark and every
        // later one takes an ampersand.
        builder.append(queryStart).append(userIdParam.replace(placeholder, Long.toString(userId)));

        // Session GUID
        if (sessionId != null) {
            builder.append(paramSeparator).append(sessionIdParam.replace(placeholder, sessionId));
        } else {
            throw new PurchaseProcessException("GUID Exception");
        }

        // Timestamp
        builder.append(paramSeparator).append(timestampParam.replace(placeholder, Long.toString(timestamp)));

        // Language
        if (language != null) {
            builder.append(paramSeparator).append(langParam.replace(placeholder, language));
        } else {
            throw new PurchaseProcessException("Lang Exception");
        }

        // Hash
        builder.append(paramSeparator).append(hashParam.replace(placeholder,computeHash(Long.toString(userId), sessionId, Long.toString(timestamp), language)));
    }

    /**
     * Return the complete ticket token request url.
     * @return the full request URL.
     * @throws InvalidParametersException, SDKNotInitializedException, PurchaseProcessException
     */
    public String buildUrl() throws InvalidParametersException, SDKNotInitializedException, PurchaseProcessException {
        StringBuilder strBuilder = new StringBuilder();
        // Date here only wraps the corrected milliseconds; getTime returns that same value for the
        // Timestamp parameter.
        Date date = new Date(ServerTimeCorrector.getCorrectedTime(0));
        long timestamp = date.getTime();

        strBuilder.append(baseUrl);
        // Any missing value throws from here, so no URL is returned or logged.
        addUrlParameters(strBuilder, timestamp);

        VmtLog.info("generated session URL");

        return strBuilder.toString();
    }

    /**
     * Setters only store values and return this for chaining; the checks happen in buildUrl.
     */
    public SessionUrlBuilder setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public SessionUrlBuilder setLanguage(String language) {
        this.language = language;
        return this;
    }

    public SessionUrlBuilder setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

}
