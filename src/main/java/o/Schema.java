package o;

/**
 * The type that SessionStore names, with its Table; neither has members of its own.
 */
public class Schema {
    public static class Table {
    }
}
