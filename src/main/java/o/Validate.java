package o;

public final class Validate {
    private Validate() {}

    /**
     * Throws IllegalArgumentException with the message when the value is null.
     */
    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
