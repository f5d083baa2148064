package exceptions;

/**
 * Base of the SDK exceptions. It is passed in Bundles between the download service and the
 * callbacks, so it stays Serializable (as every Throwable is) and unchecked.
 */
public class SerializableException extends RuntimeException {

    public SerializableException() {
        super();
    }

    public SerializableException(String message) {
        super(message);
    }
}
