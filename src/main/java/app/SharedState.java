/*
 * Holds process-wide static ints and chars, with a lock object for callers to synchronize on.
 */
package app;

public class SharedState {
    public static final Object lock = new Object();
    public static int intA;
    public static int intB;
    public static char charA;
    public static char charB;
    public static int intC;
    public static int intD;
    public static int intE;
}
