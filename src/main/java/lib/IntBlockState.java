package lib;

/**
 * Shared state of PlusNetworking.decodeInts. Fields and members as its caller names them; the
 * key schedule and round function are not part of this build (hidden strings), so neither changes
 * anything.
 */
public final class IntBlockState {

    public static final Object lock = new Object();

    public static int index;

    public static int left;

    public static int right;

    public static void updateKeys(int[] keys) {
    }

    public static int round(int value) {
        return 0;
    }
}
