package app;

/**
 * The base of ValueSource. Callers name no members of it.
 */
public interface BaseValueSource {
}
