package o;

/**
 * The type that SessionStore names; it has no members of its own.
 */
public class Entry {
}
