package decoder;

/**
 * Loop state shared by PlusTicket's string decoding. Holds only the fields its caller names; the
 * encoded tables are not part of this build.
 */
public class DecoderState {
    public static final Object lock = new Object();
    public static int index;
    public static char firstChar;
    public static char secondChar;
    public static int firstRow;
    public static int firstColumn;
    public static int secondRow;
    public static int secondColumn;
}
