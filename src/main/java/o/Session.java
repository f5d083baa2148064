package o;

/**
 * The type that SessionHolder names; it has no members of its own.
 */
public class Session {
}
