/*
 * Extends BaseValueSource with accessors that return the value as a long and as an int.
 */
package app;

public interface ValueSource extends BaseValueSource {
    long longValue();

    int intValue();
}
