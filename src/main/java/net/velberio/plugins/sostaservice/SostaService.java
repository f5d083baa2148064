/*
 * Parking-service client built on BaseService: it supplies the environment's service key, the app
 * client and master key values and certificate pin rules, and three calls that build a flat JSON
 * body from string arguments and post it through the inherited networking. The Callback gets the
 * raw OkHttp response, which getJsonResponseBody turns into parsed JSON or one of two service
 * exceptions.
 */
package net.velberio.plugins.sostaservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.velberio.plugins.baseservice.BaseService;
import net.velberio.plugins.sostaservice.exception.SostaServiceUnparsableResponceException;
import net.velberio.plugins.sostaservice.exception.SostaServiceUnsuccessfulResponseException;
import net.velberio.plusnetworking.Ambiente;
import net.velberio.plusnetworking.CertificatePinningRule;

import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class SostaService extends BaseService {

    /**
     * Names passed to urlForResource: ACCOUNT comes first in all three calls and the others name
     * the operation.
     */
    public static final String ACCOUNT = "Account";
    public static final String PROLUNGA_SOSTA = "ProlungaSosta";
    public static final String TERMINA_SOSTA = "FineSosta";
    public static final String SOSTE_ATTIVE = "SosteAttive";

    protected static final String SOSTA_TEST_SERVICE_KEY = "sosta.v1se.test";
    protected static final String SOSTA_STAGE_SERVICE_KEY = "sosta.v1se";
    protected static final String SOSTA_PROD_SERVICE_KEY = "sosta.v1se";

    public SostaService(Context context, Ambiente ambiente) {
        super(context, ambiente);
    }

    /**
     * Checks in this order: a null or non-2xx response throws the unsuccessful exception with no
     * message; a body that is not JSON, lacks Esito, or lacks MsgEsito when Esito is false throws
     * the unparsable exception wrapping the cause; Esito false with a message throws the
     * unsuccessful exception carrying MsgEsito.
     */
    public static JSONObject getJsonResponseBody(Response responseListener) throws SostaServiceUnparsableResponceException, SostaServiceUnsuccessfulResponseException {
        if (responseListener == null) {
            throw new SostaServiceUnsuccessfulResponseException();
        }

        if (!responseListener.isSuccessful()) {
            throw new SostaServiceUnsuccessfulResponseException();
        }

        JSONObject jsonObject;
        String message;
        try {
            // Reads the whole body; an OkHttp body can be read only once, so callers must not
            // consume it before this.
            jsonObject = new JSONObject(responseListener.body().string());
            if (jsonObject.getBoolean("Esito")) {
                return jsonObject;
            }
            message = jsonObject.getString("MsgEsito");
        } catch (Exception ex) {
            throw new SostaServiceUnparsableResponceException(ex);
        }
        // Thrown after the try block so this exception is not caught and rewrapped as unparsable.
        throw new SostaServiceUnsuccessfulResponseException(message);
    }

    @Override
    public String getAppClient() {
        return "YOUR_APP_CLIENT";
    }

    @Override
    public String getMasterKey() {
        return "YOUR_MASTER_KEY";
    }

    @Override
    public String getBaseUrl() {
        // Test selects the test key; every other environment value gets the prod key.
        switch (ambiente) {
            case Test:
                return SostaService.SOSTA_TEST_SERVICE_KEY;
            default:
                return SostaService.SOSTA_PROD_SERVICE_KEY;
        }
    }

    @Override
    public CertificatePinningRule[] getCertificatePinningRules() {
        // Two rules for the same host pattern with three pins each; two of the pins appear in both
        // rules.
        return new CertificatePinningRule[]{
                new CertificatePinningRule("*.parking.example", new String[]{
                    "sha256/ZFHXaKoVf8ebqSxXjQczaGeWTGB2R4ajwczrFoISNVY=",
                    "sha256/RkhWTcfJAQN/YxOR12VkPo+PhmIoSfWd/JVkg44einY=",
                    "sha256/x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4="
                }),
                new CertificatePinningRule("*.parking.example", new String[]{
                    "sha256/V1vHaS7CJiQ3014yFILlJCOgbwLU+522IWm83T4kI1A=",
                    "sha256/RkhWTcfJAQN/YxOR12VkPo+PhmIoSfWd/JVkg44einY=",
                    "sha256/x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4="
                })
        };
    }

    /**
     * Posts the arguments as a flat JSON object under DataTermine, Guid, RifVendita, Tessera and
     * Vettore; dataTermine goes out as the caller's string, unconverted, and the outcome arrives
     * only through responseListener.
     */
    public void extendParkingTime(String tessera, String guid, String dataTermine, String vettore, String rifVendita, Callback responseListener) {
        Map<String, String> extendParkingTextMap = new HashMap<>(5);
        extendParkingTextMap.put("DataTermine", dataTermine);
        extendParkingTextMap.put("Guid", guid);
        extendParkingTextMap.put("RifVendita", rifVendita);
        extendParkingTextMap.put("Tessera", tessera);
        extendParkingTextMap.put("Vettore", vettore);
        JSONObject extendParkingTextJsonObj = new JSONObject(extendParkingTextMap);
        networking.post(urlForResource(ACCOUNT, PROLUNGA_SOSTA), extendParkingTextJsonObj, responseListener);
    }

    /**
     * Same body as extendParkingTime without DataTermine, posted to the TERMINA_SOSTA resource.
     */
    public void stopParking(String tessera, String guid, String vettore, String rifVendita, Callback responseListener) {
        Map<String, String> stopParkingTextMap = new HashMap<>(4);
        stopParkingTextMap.put("Guid", guid);
        stopParkingTextMap.put("RifVendita", rifVendita);
        stopParkingTextMap.put("Tessera", tessera);
        stopParkingTextMap.put("Vettore", vettore);
        JSONObject stopParkingJsonObj = new JSONObject(stopParkingTextMap);
        networking.post(urlForResource(ACCOUNT, TERMINA_SOSTA), stopParkingJsonObj, responseListener);
    }

    /**
     * The guid argument is sent under the Tessera key, the only field in the body.
     */
    public void fetchSosteAttive(String guid, Callback responseListener) {
        Map<String, String> fetchSosteAttiveTextMap = new HashMap<>(1);
        fetchSosteAttiveTextMap.put("Tessera", guid);
        JSONObject fetchSosteAttiveJsonObj = new JSONObject(fetchSosteAttiveTextMap);
        networking.post(urlForResource(ACCOUNT, SOSTE_ATTIVE), fetchSosteAttiveJsonObj, responseListener);
    }
}
