package net.velberio.plugins.sostaservice.exception;

/**
 * La chiamata non è riuscita, oppure il servizio ha risposto con Esito false (messaggio MsgEsito)
 */
public class SostaServiceUnsuccessfulResponseException extends Exception {

    public SostaServiceUnsuccessfulResponseException() {
        super();
    }

    public SostaServiceUnsuccessfulResponseException(String message) {
        super(message);
    }
}
