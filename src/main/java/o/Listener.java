package o;

/**
 * The type that SessionStore names, with its Callback; neither has members of its own.
 */
public class Listener {
    public static class Callback {
    }
}
