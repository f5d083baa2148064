/*
 * Renders an OkHttp request body as UTF-8 text by writing it into an in-memory Okio buffer,
 * returning a fixed message on I/O failure.
 */
package de.garderel.cordova.plugin.notification;

import java.io.IOException;

import okhttp3.RequestBody;
import okio.Buffer;

public class Utils {

    public static String bodyToString(final RequestBody request){
        try {
            final Buffer copy = new Buffer();
            request.writeTo(copy);
            return copy.readUtf8();
        }
        catch (final IOException e) {
            return "did not work";
        }
    }

}
