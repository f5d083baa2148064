package lib;

/**
 * Shared state of PlusNetworking.decodeChars: the lock and the running index, as its caller names
 * them.
 */
public final class CharBlockState {

    public static final Object lock = new Object();

    public static int index;
}
