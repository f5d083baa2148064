/*
 * Checks that Utils.bodyToString returns the content an okhttp RequestBody writes, and that a body
 * whose writeTo throws IOException yields the text "did not work" instead of an exception.
 */
package de.garderel.cordova.plugin.notification;

import static org.junit.Assert.assertEquals;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import java.io.IOException;

import org.junit.Test;

public class UtilsTest
{
    @Test
    public void bodyToStringReadsTheRequestBody()
    {
        String json = "{\"RifVendita\":\"42\",\"Tessera\":\"T1\"}";
        assertEquals(json, Utils.bodyToString(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)));

        RequestBody broken = new RequestBody() {
            public MediaType contentType() { return null; }
            public void writeTo(BufferedSink sink) throws IOException { throw new IOException("closed"); }
        };
        assertEquals("did not work", Utils.bodyToString(broken));
    }
}
