package o;

/**
 * Stand-in for the push service's outcome cache, handed to BaseOutcomeStore and read back through
 * getCache. Nothing is called on it.
 */
public class Cache {
}
