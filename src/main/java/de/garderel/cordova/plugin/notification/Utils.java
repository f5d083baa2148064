package de.garderel.cordova.plugin.notification;

import java.io.IOException;

import httpio.BodyWriter;
import httpio.BufferSink;

public class Utils {

    /**
     * Serializes the body into an in-memory buffer and returns it as text. Any IOException is
     * swallowed and yields a fixed message instead.
     */
    public static String bodyToString(final BodyWriter request){
        try {
            final BufferSink copy = new BufferSink();
            request.writeTo(copy);
            return copy.readString();
        }
        catch (final IOException e) {
            return "did not work";
        }
    }

}
