package app;

/**
 * Hidden-string state for BlockInputStream: the key tables are encoded in the original build and
 * are left empty here, so there is no key to derive or advance (no decoding logic).
 */
public class KeySchedule {
    public static long[] deriveKey(int seed, int salt) {
        return new long[0];
    }

    public static void advance(long[] keyA, long[] keyB, short keyIndex) {
    }
}
