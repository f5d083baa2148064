/*
 * Base for services that share one PlusNetworking client, built in the constructor from a
 * subclass's master key, app-client name, certificate-pinning rules and target Ambiente.
 * Subclasses supply those values through the abstract getters, which the constructor calls before
 * any subclass constructor body has run. Request URLs are then built with urlForResource on top of
 * getBaseUrl.
 */
package net.velberio.plugins.baseservice;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.reflect.Field;

import net.velberio.plusnetworking.Ambiente;
import net.velberio.plusnetworking.CertificatePinningRule;
import net.velberio.plusnetworking.PlusNetworking;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class BaseService {

    protected Context context;
    protected Ambiente ambiente;
    protected PlusNetworking networking;

    /**
     * Private, so subclasses must chain to the public constructor that builds the networking
     * client.
     */
    private BaseService() { }

    /**
     * Reads the static VERSION_NAME field of the BuildConfig class in the app's package by
     * reflection; any failure, such as the class or field not existing, is printed and yields an
     * empty string.
     */
    protected String getVersionName () {
        String versionName = "";
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = clazz.getDeclaredField("VERSION_NAME");
            versionName = (String) field.get(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public BaseService (Context context, Ambiente ambiente) {
        this.context = context;
        this.ambiente = ambiente;

        // This runs before a subclass constructor body, so getCertificatePinningRules,
        // getAppClient and getMasterKey must not depend on subclass fields assigned there.
        CertificatePinningRule rules[] = getCertificatePinningRules();
        // The user agent joins the app-client name and the version with a semicolon, for example
        // "app;1.2.0", or "app;" when the version lookup failed.
        String userAgent = getAppClient() + ";" + getVersionName();

        this.networking = new PlusNetworking(getMasterKey(), userAgent, ambiente, rules);
    }

    protected abstract String getMasterKey();
    protected abstract String getAppClient();
    protected abstract String getBaseUrl();
    protected abstract CertificatePinningRule[] getCertificatePinningRules();

    protected void logCertificateSignature(final String domain) {
        // Runs the request off the main thread because OkHttp's execute blocks; the result is only
        // visible as a printed stack trace.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {

                try {
                    // Pin fittizio: la connessione fallisce e l'errore riporta i pin reali del certificato
                    CertificatePinner pinner = new CertificatePinner.Builder()
                                    .add(domain, "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=")
                                    .build();

                    OkHttpClient client = new OkHttpClient.Builder().certificatePinner(pinner).build();
                    Request request = new Request.Builder().url("https://" + domain).build();

                    client.newCall(request).execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
    }

    protected String urlForResource(String... resources) {
        String result = this.getBaseUrl();
        for(String res : resources) {
            result = result.concat("/").concat(res);
        }
        return result;
    }
}
