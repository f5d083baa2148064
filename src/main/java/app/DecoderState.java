package app;

/**
 * Shared state of RequestSigner.decode: the lock, the length being read and the running index, as
 * its caller names them.
 */
public final class DecoderState {

    public static final Object lock = new Object();

    public static int length;

    public static int index;
}
