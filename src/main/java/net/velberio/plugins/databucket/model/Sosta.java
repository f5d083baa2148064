/*
 * Represents a parking session as returned by the parking API and ties it to three collaborators.
 * Gson, through JsonHelpers, turns API JSON into Sosta objects; SostaRepository stores them
 * locally; the local notification Manager holds the expiry-warning and ongoing notifications
 * linked to a session by its rifVendita. The server operations prolunga, termina and
 * aggiornaElencoSosteAttive share one path: a SostaService call, parsing of the returned list,
 * stamping each entry with account data, saving it through truncateAndAdd and reporting to a
 * SostaServiceCallback. Their exceptions reach the callback's onFailure rather than being thrown.
 */
package net.velberio.plugins.databucket.model;

import android.content.Context;
import android.database.sqlite.SQLiteTransactionListener;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import de.garderel.cordova.plugin.notification.Manager;
import de.garderel.cordova.plugin.notification.Notification;
import de.garderel.cordova.plugin.notification.Options;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.velberio.plugins.databucket.helpers.SostaDateHelper;
import net.velberio.plugins.sostaservice.SostaService;
import net.velberio.plugins.sostaservice.SostaServiceCallback;
import net.velberio.plusnetworking.Ambiente;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modello per rappresentare una sosta
 */
public class Sosta implements Comparable<Sosta> {

    protected static final String TAG = "Sosta";
    /**
     * These are keys of the map built by getNotificationsForRifVendita: the first marks the
     * notification whose id equals the numeric rifVendita, the second the ongoing one whose data
     * extra carries that rifVendita.
     */
    private static final String KEY_NOTIFICA_AVVISO_SCADENZA = "notificaAvvisoScadenza";
    private static final String KEY_NOTIFICA_ONGOING = "notificaOngoing";

    /**
     * Attributi di compatibilità con l'API
     */

    @SerializedName(value="RiferimentoSosta", alternate={"RifVendita", "RifSosta"})
    public String rifVendita;

    /**
     * Parsed and written by SostaDateHelper, which JsonHelpers registers for DateTime.
     */
    @SerializedName("DataInizio")
    public DateTime dataInizio;

    @SerializedName("DataFine")
    public DateTime dataFine;

    @SerializedName("Vettore")
    public String vettore;

    @SerializedName("Targa")
    public String targa;

    @SerializedName("Importo")
    public double importo;

    @SerializedName(value="CodiceParcheggio", alternate={"CodParcheggio"})
    public String codiceParcheggio;

    @SerializedName(value="CodiceStallo", alternate={"CodStallo"})
    public String codiceStallo;

    @SerializedName("Parcheggio")
    public String parcheggio;

    @SerializedName("Minuti")
    public int minuti;

    @SerializedName("MinutiPagati")
    public int minutiPagati;

    @SerializedName("Prolungabile")
    public boolean prolungabile;

    @SerializedName("Comune")
    public String comune;

    /**
     * Attributi aggiuntivi diversi dall'API
     */

    private transient AtomicBoolean mTerminata = new AtomicBoolean(false);

    /**
     * These three fields have no SerializedName, so Gson maps them by field name; the server
     * operations overwrite them after parsing with the caller's values.
     */
    public String tessera;
    public String guidAccount;
    /**
     * Serialised as "test", "stage" or "prod" by the adapters in JsonHelpers.
     */
    public Ambiente ambiente;

    /**
     * Gson calls this constructor, so field initialisers run and every deserialised instance gets
     * a fresh false mTerminata.
     */
    public Sosta() { }

    public Sosta(String rifVendita, DateTime dataInizio, DateTime dataFine, String vettore, String targa, double importo, String codiceParcheggio, String codiceStallo, String parcheggio, int minuti, int minutiPagati, boolean prolungabile, String comune, String tessera, String guidAccount, Ambiente ambiente) {
        this.rifVendita = rifVendita;
        this.dataInizio = dataInizio;
        this.dataFine = dataFine;
        this.vettore = vettore;
        this.targa = targa;
        this.importo = importo;
        this.codiceParcheggio = codiceParcheggio;
        this.codiceStallo = codiceStallo;
        this.parcheggio = parcheggio;
        this.minuti = minuti;
        this.minutiPagati = minutiPagati;
        this.prolungabile = prolungabile;
        this.comune = comune;
        this.tessera = tessera;
        this.guidAccount = guidAccount;
        this.ambiente = ambiente;
    }

    /* ----- INIZIO REPO ----- */

    /**
     * Recupera tutte le sosta salvate in locale
     *
     * @param context il contesto dove effettuare la chiamata
     * @return la lista delle sosta
     */
    public static List<Sosta> allFromRepository(Context context) {
        // Each repository method builds a new SostaRepository for Sosta.class; nothing is cached
        // between calls.
        SostaRepository<Sosta> repository = new SostaRepository<Sosta>(context, Sosta.class);
        return repository.all();
    }

    /**
     * Recupera tutte le sosta attive salvate in locale
     *
     * @param context il contesto dove effettuare la chiamata
     * @return la lista delle sosta attive
     */
    public static List<Sosta> attiveFromRepository(Context context) {
        SostaRepository<Sosta> repository = new SostaRepository<Sosta>(context, Sosta.class);
        return repository.allAttive();
    }

    /**
     * Recupera la sosta con riferimento vendita specificato salvata in locale
     *
     * @param context il contesto dove effettuare la chiamata
     * @param riferimentoVendita rif vendita da cercare
     * @return la sosta trovata
     */
    public static Sosta fromRepository(Context context, String riferimentoVendita) {
        SostaRepository<Sosta> repository = new SostaRepository<Sosta>(context, Sosta.class);
        return repository.get(riferimentoVendita);
    }

    /**
     * Salva una lista di sosta in locale
     *
     * @param context il contesto dove effettuare la chiamata
     * @param soste la lista di sosta
     * @param cb listener della transazione
     */
    public static void saveToRepository(Context context, final List<Sosta> soste, final SQLiteTransactionListener cb) {
        SostaRepository<Sosta> repository = new SostaRepository<Sosta>(context, Sosta.class);
        // cb may be null, as the overloads without a listener pass.
        repository.truncateAndAdd(soste, cb);
    }

    /**
     * Salva una lista di sosta in locale
     *
     * @param context il contesto dove effettuare la chiamata
     * @param soste la lista di sosta
     */
    public static void saveToRepository(Context context, final List<Sosta> soste) {
        saveToRepository(context, soste, null);
    }

    /**
     * Salva una lista di sosta in locale
     *
     * @param context il contesto dove effettuare la chiamata
     * @param sosteArray l'array di sosta
     * @param cb listener della transazione
     */
    public static void saveToRepository(Context context, JSONArray sosteArray, final SQLiteTransactionListener cb) {
        // Conversion goes through Gson, so fields absent from the JSON keep their defaults;
        // tessera, guidAccount and ambiente are only set if the objects carry those keys.
        List<Sosta> more = JsonHelpers.fromJsonArray(sosteArray);
        saveToRepository(context, more, cb);
    }

    /**
     * Salva una lista di sosta in locale
     *
     * @param context il contesto dove effettuare la chiamata
     * @param sosteArray l'array di sosta
     */
    public static void saveToRepository(Context context, JSONArray sosteArray) {
        List<Sosta> more = JsonHelpers.fromJsonArray(sosteArray);
        saveToRepository(context, more);
    }

    /**
     * Elimina tutte le sosta salvate in locale
     *
     * @param context il contesto dove effettuare la chiamata
     * @param cb listener della transazione
     */
    public static void deleteAllFromRepository(Context context, final SQLiteTransactionListener cb) {
        SostaRepository<Sosta> repository = new SostaRepository<Sosta>(context, Sosta.class);
        // Clears the stored sessions through the repository's truncate; cb receives the
        // transaction events and may be null.
        repository.truncate(cb);
    }

    /**
     * Elimina tutte le sosta salvate in locale
     *
     * @param context il contesto dove effettuare la chiamata
     */
    public static void deleteAllFromRepository(Context context) {
        deleteAllFromRepository(context, null);
    }

    /* ----- FINE REPO ----- */


    /* ----- INIZIO getNotificationsForRifVendita ----- */

    public static void clearNotificationsForRifVendita(Context context, int rifVendita) {
        // Example: 1234 becomes "1234" before the string lookup.
        clearNotificationsForRifVendita(context, "" + rifVendita);
    }

    public static void clearNotificationsForRifVendita(Context context, Sosta sosta) {
        clearNotificationsForRifVendita(context, sosta.rifVendita);
    }

    /**
     * Scans every notification returned by Manager.getAll and returns at most two matches, keyed
     * as above. Any exception, including NumberFormatException when rifVendita is not a decimal
     * integer, is printed and the matches found so far are returned, possibly none.
     */
    private static final Map<String, Notification> getNotificationsForRifVendita(Context context, String rifVendita) {
        Map<String, Notification> notifications = new HashMap<String, Notification>();
        try {
            Manager notificationManager = Manager.getInstance(context);
            List<Notification> notificheEffettive = notificationManager.getAll();
            for (Notification n : notificheEffettive) {

                // Stops early once both kinds are found; until then a later match of the same kind
                // replaces an earlier one.
                if(notifications.containsKey(KEY_NOTIFICA_ONGOING) && notifications.containsKey(KEY_NOTIFICA_AVVISO_SCADENZA)) {
                    break;
                }

                // Example: rifVendita "1234" matches a notification whose id is 1234; the string
                // is parsed again on each pass.
                if (Integer.parseInt(rifVendita) == n.getId()) {
                    notifications.put(KEY_NOTIFICA_AVVISO_SCADENZA, n);
                } else if(n.getOptions().isOngoing()){

                    // Le notifiche ongoing hanno un extra che contiene l'id univoco (rifVendita);
                    // una notifica ongoing senza extra non e' di una sosta
                    JSONObject data = new JSONObject(n.getOptions().getDict().optString("data", "{}"));
                    // optString yields an empty string when the key is missing; since rifVendita
                    // already passed parseInt it is non-empty, so ongoing notifications lacking
                    // the key never match.
                    String ongoingId = data.optString("rifVendita");

                    if(ongoingId != null && ongoingId.equalsIgnoreCase(rifVendita)) {
                        notifications.put(KEY_NOTIFICA_ONGOING, n);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notifications;
    }

    /**
     * Cancels whichever of the two notifications exists; if none is found nothing happens.
     */
    public static void clearNotificationsForRifVendita(Context context, String rifVendita) {
        Map<String, Notification> notifications = getNotificationsForRifVendita(context, rifVendita);

        if(notifications.containsKey(KEY_NOTIFICA_AVVISO_SCADENZA)) {
            notifications.get(KEY_NOTIFICA_AVVISO_SCADENZA).cancel();
        }

        if(notifications.containsKey(KEY_NOTIFICA_ONGOING)) {
            notifications.get(KEY_NOTIFICA_ONGOING).cancel();
        }
    }

    public void updateNotifications(Context context) throws JSONException {
        updateNotifications(context, this);
    }

    /**
     * Rebuilds each linked notification from its stored options with the new times and schedules
     * it again with the same builder; notifications that do not exist are not created.
     * JSONException comes from parsing the stored data extra.
     */
    public static void updateNotifications(Context context, Sosta sosta) throws JSONException {

        Map<String, Notification> notifications = getNotificationsForRifVendita(context, sosta.rifVendita);

        if(notifications.containsKey(KEY_NOTIFICA_AVVISO_SCADENZA)) {
            Notification before = notifications.get(KEY_NOTIFICA_AVVISO_SCADENZA);

            // Options are parsed from the old notification's dict, so the settings stored there
            // carry over and only the fields set below change.
            Options precedentiOpzioni = new Options(context).parse(before.getOptions().getDict());
            // The warning fires 15 minutes before the end, in Unix seconds: an end at 10:00 gives
            // a trigger at 09:45, so extending the session moves the warning with it.
            precedentiOpzioni.setAt(sosta.dataFine.minusMinutes(15).getMillis() / 1000);

            Notification scheduledAfter = new Notification(context, precedentiOpzioni, before.builder, null);
            scheduledAfter.schedule();
        }

        if(notifications.containsKey(KEY_NOTIFICA_ONGOING)) {
            Notification before = notifications.get(KEY_NOTIFICA_ONGOING);

            Options precedentiOpzioni = new Options(context).parse(before.getOptions().getDict());
            // The ongoing notification is timed at the session start and shows the new end as a
            // medium date-time text.
            precedentiOpzioni.setAt(sosta.dataInizio.getMillis() / 1000);
            precedentiOpzioni.setText(DateTimeFormat.mediumDateTime().print(sosta.dataFine));

            // The extra starts from the stored data object, so rifVendita stays in it and the
            // lookup above still finds this notification after the update; endTime is added or
            // overwritten as an ISO-8601 string.
            JSONObject extra = new JSONObject(before.getOptions().getDict().optString("data", "{}"));
            extra.put("endTime", ISODateTimeFormat.dateTime().print(sosta.dataFine));
            precedentiOpzioni.setExtra(extra);

            Notification scheduledAfter = new Notification(context, precedentiOpzioni, before.builder, null);
            scheduledAfter.schedule();
        }
    }

    /* ----- FINE getNotificationsForRifVendita ----- */

    public void prolunga(final Context context, final DateTime aDataFine, final SostaServiceCallback<Sosta> callback) {
        // Refuses once termina has succeeded on this object. The new end is sent as ISO-8601 in
        // UTC; on response the "Data.SosteAttive" list is saved and this session is read back by
        // rifVendita, so the callback gets the stored values. Exceptions from starting the
        // request, from parsing, or from the callback's onSuccess all end in onFailure with this
        // object.
        try {
            if(mTerminata.get()) {
                throw new RuntimeException("Impossibile prolngare una sosta già terminata terminata");
            }

            SostaService service = new SostaService(context, this.ambiente);
            service.extendParkingTime(this.tessera, this.guidAccount, SostaDateHelper.toISO8601(aDataFine, DateTimeZone.UTC), this.vettore, this.rifVendita, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "onFailure, caused by:", e);
                    callback.onFailure(Sosta.this, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // getJsonResponseBody turns the HTTP response into JSON; if it or any
                        // later step throws, the callback gets onFailure instead of onSuccess.
                        JSONObject payload = SostaService.getJsonResponseBody(response);
                        JSONArray array = payload.getJSONObject("Data").getJSONArray("SosteAttive");

                        List<Sosta> soste = JsonHelpers.fromJsonArray(array);
                        for(Sosta s : soste) {
                            // Every returned session is given this one's ambiente, guidAccount and
                            // tessera, which later prolunga or termina calls on it pass to
                            // SostaService.
                            s.ambiente = Sosta.this.ambiente;
                            s.guidAccount = Sosta.this.guidAccount;
                            s.tessera = Sosta.this.tessera;
                        }
                        saveToRepository(context, soste);

                        // Read from the repository rather than taken from the list, so the
                        // callback receives whatever was stored for this rifVendita, a different
                        // object from this one.
                        Sosta result = fromRepository(context, Sosta.this.rifVendita);
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        Log.e(TAG, "Errore su onResponse, caused by:", e);
                        callback.onFailure(Sosta.this, e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Errore su prolunga, caused by:", e);
            callback.onFailure(Sosta.this, e);
        }
    }

    /**
     * The flag lives only on this object: other instances with the same rifVendita, such as ones
     * re-read from the repository, keep their own value.
     */
    public void setTerminata() {
        synchronized (this) {
            mTerminata.set(true);
        }
    }

    /**
     * Stops the session on the server. On a parsed response this object is marked terminated, the
     * active sessions returned under "Data.SosteAttive" are stamped and saved, and this same
     * object, not a re-read copy, goes to onSuccess.
     */
    public void termina(final Context context, final SostaServiceCallback<Sosta> callback) {
        try {
            if(mTerminata.get()) {
                throw new RuntimeException("Sosta già terminata");
            }

            final Sosta sosta = this;
            SostaService service = new SostaService(context, this.ambiente);
            service.stopParking(this.tessera, this.guidAccount, this.vettore, this.rifVendita, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "onFailure, caused by:", e);
                    callback.onFailure(Sosta.this, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        JSONObject payload = SostaService.getJsonResponseBody(response);
                        // Marked before the active list is read, so a response whose body parses
                        // but lacks Data.SosteAttive still leaves the session terminated while the
                        // callback gets onFailure.
                        sosta.setTerminata();
                        JSONArray array = payload.getJSONObject("Data").getJSONArray("SosteAttive");

                        List<Sosta> soste = JsonHelpers.fromJsonArray(array);
                        for(Sosta s : soste) {
                            s.ambiente = Sosta.this.ambiente;
                            s.guidAccount = Sosta.this.guidAccount;
                            s.tessera = Sosta.this.tessera;
                        }
                        saveToRepository(context, soste);
                        callback.onSuccess(sosta);
                    } catch (Exception e) {
                        Log.e(TAG, "Errore su onResponse, caused by:", e);
                        callback.onFailure(Sosta.this, e);
                    }

                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Errore su termina, caused by:", e);
            callback.onFailure(this, e);
        }
    }

    /**
     * Orders by rifVendita as strings, so "100" sorts before "99"; a null rifVendita on either
     * side throws NullPointerException.
     */
    @Override
    public int compareTo(Sosta sosta) {
        return this.rifVendita.compareTo(sosta.rifVendita);
    }

    /**
     * Overloads rather than overrides Object.equals, so collections and hashing still compare by
     * identity; it matches when both rifVendita values are equal or both null.
     */
    public boolean equals(Sosta sosta) {
        return TextUtils.equals(this.rifVendita, sosta.rifVendita);
    }

    public void clearNotifications(Context context) {
        clearNotificationsForRifVendita(context, this.rifVendita);
    }

    /**
     * Uses only its parameters, not this object's fields. Here the response's "Data" is itself the
     * array of sessions; after saving, the callback receives the active ones as the repository
     * returns them. Every failure passes a new empty list to onFailure.
     */
    public void aggiornaElencoSosteAttive(final Context context, final Ambiente ambiente, final String guid, final String tessera, final SostaServiceCallback<List<Sosta>> callback) {
        try {
            SostaService service = new SostaService(context, ambiente);
            service.fetchSosteAttive(tessera, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(new ArrayList<Sosta>(), e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        JSONObject jsonResponseBody = SostaService.getJsonResponseBody(response);
                        JSONArray array = jsonResponseBody.getJSONArray("Data");
                        List<Sosta> soste = Sosta.JsonHelpers.fromJsonArray(array);
                        for(Sosta sosta : soste) {
                            // Stamped with the caller's values so these sessions can later be
                            // extended or stopped from the repository.
                            sosta.ambiente = ambiente;
                            sosta.guidAccount = guid;
                            sosta.tessera = tessera;
                        }
                        saveToRepository(context, soste);

                        // Taken from the repository's active query, not from the response, so
                        // which sessions count as active is decided there.
                        List<Sosta> attive = attiveFromRepository(context);
                        callback.onSuccess(attive);
                    } catch (Exception e) {
                        callback.onFailure(new ArrayList<Sosta>(), e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(Sosta.TAG, e.getMessage());
            callback.onFailure(new ArrayList<Sosta>(), e);
        }
    }

    /**
     * Classe statica per trasformare dei json in soste
     */
    public static final class JsonHelpers {

        /**
         * Built once on first use and reused for all conversions.
         */
        private static Gson gson;

        private static Gson getGson() {
            if (gson == null) {
                gson = new GsonBuilder()
                        .registerTypeAdapter(DateTime.class, new SostaDateHelper())
                        .registerTypeAdapter(Ambiente.class, new JsonDeserializer<Ambiente>() {
                            @Override
                            public Ambiente deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                                String ambiente = json.getAsString();
                                if(ambiente.equalsIgnoreCase("test")) {
                                    return Ambiente.Test;
                                } else if(ambiente.equalsIgnoreCase("stage")) {
                                    return Ambiente.Stage;
                                } else if(ambiente.equalsIgnoreCase("prod")) {
                                    return Ambiente.Prod;
                                }
                                return null;
                            }
                        })
                        .registerTypeAdapter(Ambiente.class, new JsonSerializer<Ambiente>() {
                            @Override
                            public JsonElement serialize(Ambiente src, Type typeOfSrc, JsonSerializationContext context) {
                                if(src == Ambiente.Test) {
                                    return new JsonPrimitive("test");
                                } else if(src == Ambiente.Stage) {
                                    return new JsonPrimitive("stage");
                                } else if(src == Ambiente.Prod) {
                                    return new JsonPrimitive("prod");
                                }
                                return null;
                            }
                        })
                        .create();
            }

            return gson;
        }

        public static Sosta fromJson(JsonElement element) {
            Sosta sosta = getGson().fromJson(element, Sosta.class);
            return sosta;
        }

        public static List<Sosta> fromJsonArray(JSONArray array) {
            // The TypeToken keeps the element type so Gson builds Sosta objects rather than
            // generic maps.
            Type arrayList = new TypeToken<ArrayList<Sosta>>(){}.getType();
            // The org.json array is turned into text and parsed again by Gson; an empty array
            // gives an empty list.
            List<Sosta> toReturn = getGson().fromJson(array.toString(), arrayList);
            return toReturn;
        }
    }
}
