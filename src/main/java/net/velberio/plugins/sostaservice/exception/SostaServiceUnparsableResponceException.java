package net.velberio.plugins.sostaservice.exception;

/**
 * La risposta del servizio non è un JSON leggibile o manca di un campo atteso
 */
public class SostaServiceUnparsableResponceException extends Exception {

    public SostaServiceUnparsableResponceException(Exception cause) {
        super(cause);
    }
}
