package o;

/**
 * An observer registered for state changes; it is told nothing.
 */
public interface StateObserver {
}
