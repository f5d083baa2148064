package decoder;

/**
 * Loop state shared by VixActivity's char decoding. Holds only the fields its caller names; the
 * encoded tables are not part of this build.
 */
public class CharDecoderState {
    public static final Object lock = new Object();
    public static int index;
}
