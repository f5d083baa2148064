package decoding;

/**
 * Loop state shared by PlusOrderedTicket's string decoding. Holds only the members its caller
 * names: the decoding itself is not part of this build, so decode gives nothing back.
 */
public class StringDecoder {
    public static final Object lock = new Object();
    public static int index;
    public static int position;

    public static char[] decode(long key, char[] encoded, int start) {
        throw new UnsupportedOperationException("string decoding is not part of this build");
    }
}
