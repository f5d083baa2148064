package net.velberio.plusnetworking;

/**
 * A host pattern and the pins valid for it, as CertificatePinner.Builder.add takes them
 */
public final class CertificatePinningRule {

    public final String pattern;

    public final String[] pin;

    public CertificatePinningRule(String pattern, String[] pin) {
        this.pattern = pattern;
        this.pin = pin;
    }
}
