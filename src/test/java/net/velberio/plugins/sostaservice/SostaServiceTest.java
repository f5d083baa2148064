/*
 * Checks how SostaService.getJsonResponseBody turns an OkHttp response into a JSON object. A body
 * with Esito true is returned whole, and Esito false with MsgEsito becomes an
 * unsuccessful-response exception carrying that message. A body that is not JSON, or Esito false
 * without MsgEsito, becomes an unparsable-response exception, and a 500 status or a null response
 * is treated as unsuccessful.
 */
package net.velberio.plugins.sostaservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import net.velberio.plugins.sostaservice.exception.SostaServiceUnparsableResponceException;
import net.velberio.plugins.sostaservice.exception.SostaServiceUnsuccessfulResponseException;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;

public class SostaServiceTest
{
    /**
     * OkHttp's Response.Builder needs a request, a protocol, a code and a message, so the URL and
     * empty message are filled in just to build a response with the given status and body.
     */
    private static Response response(int code, String body)
    {
        return new Response.Builder().request(new Request.Builder().url("https://sosta.parking.example/Account/SosteAttive").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }

    /**
     * Returns whatever getJsonResponseBody throws so the caller can compare its exact class; the
     * AssertionError sits outside the try, so a call that throws nothing fails the test.
     */
    private static Exception failure(Response response)
    {
        try {
            SostaService.getJsonResponseBody(response);
        } catch (Exception e) {
            return e;
        }
        throw new AssertionError("no exception");
    }

    @Test
    public void getJsonResponseBodyUnwrapsEsito() throws Exception
    {
        String ok = "{\"Esito\":true,\"Data\":[{\"RifVendita\":\"1\"},{\"RifVendita\":\"2\"}]}";
        // The whole object is returned, so its Data array is still there with both entries.
        assertEquals(2, SostaService.getJsonResponseBody(response(200, ok)).getJSONArray("Data").length());

        Exception refused = failure(response(200, "{\"Esito\":false,\"MsgEsito\":\"Sosta non trovata\"}"));
        assertEquals(SostaServiceUnsuccessfulResponseException.class, refused.getClass());
        assertEquals("Sosta non trovata", refused.getMessage());

        assertEquals(SostaServiceUnparsableResponceException.class, failure(response(200, "<html>")).getClass());
        // Esito false with no MsgEsito counts as unparsable, not as unsuccessful.
        assertEquals(SostaServiceUnparsableResponceException.class, failure(response(200, "{\"Esito\":false}")).getClass());
        // A 500 status is rejected even though the same body passes at 200.
        assertEquals(SostaServiceUnsuccessfulResponseException.class, failure(response(500, ok)).getClass());
        // A null response is reported as unsuccessful rather than unparsable.
        assertEquals(SostaServiceUnsuccessfulResponseException.class, failure(null).getClass());
    }
}
