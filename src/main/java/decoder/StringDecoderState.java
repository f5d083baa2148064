package decoder;

/**
 * Loop state shared by VixActivity's string decoding. Holds only the fields its caller names; the
 * encoded tables are not part of this build.
 */
public class StringDecoderState {
    public static final Object lock = new Object();
    public static int index;
    public static char current;
    public static char previous;
    public static int counter;
}
