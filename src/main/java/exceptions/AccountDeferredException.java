package exceptions;

/**
 * The account is deferred (locked out) until the given time in milliseconds.
 */
public class AccountDeferredException extends SerializableException {

    private long deferredUntil;

    public AccountDeferredException(long deferredUntil) {
        super("Account deferred until " + deferredUntil);
        this.deferredUntil = deferredUntil;
    }

    public long getDeferredUntil() {
        return deferredUntil;
    }
}
