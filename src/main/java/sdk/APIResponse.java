package sdk;

import android.os.Bundle;

/**
 * The object of every Message the SDK sends: the outcome, its text, the exception when the status
 * is exception, and the data of the operation.
 */
public class APIResponse {

    /**
     * The names are compared as text by the callers ("ok", "error", "exception").
     */
    public enum Status {
        ok, error, exception
    }

    private Status status;
    private String message;
    private Exception exception;
    private Bundle bundle;

    public APIResponse(Status status, String message, Exception exception, Bundle bundle) {
        this.status = status;
        this.message = message;
        this.exception = exception;
        this.bundle = bundle;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public String toString() {
        return status + ": " + message;
    }
}
