/*
 * Runs a Feistel-style block cipher over two 32-bit halves using a subkey array and four
 * byte-indexed lookup tables. When running in reverse, the subkey array is flipped in place for
 * the call and flipped back before returning.
 */
package app;

public class BlockTransform {

    // Feistel-style block transform; when not running forward, the subkeys are applied in reverse order.
    public static void transform(int left, int right, final boolean forward, final int rounds, final int[] source_array, final int[][] lookup, final int[] result) {
        if (!forward) {
            reverse(source_array);
        }
        int i = 0;
        while (i < rounds) {
            final int mixed = left ^ source_array[i];
            left = right ^ roundFunction(mixed, lookup);
            i++;
            right = mixed;
        }
        // The last two subkeys mask the output, so the array needs at least rounds + 2 entries.
        final int outRight = left ^ source_array[source_array.length - 2];
        final int outLeft = right ^ source_array[source_array.length - 1];
        if (!forward) {
            reverse(source_array);
        }
        result[0] = outLeft;
        result[1] = outRight;
    }

    private static void reverse(final int[] data) {
        for (int i = 0; i < data.length / 2; i++) {
            final int temp = data[i];
            data[i] = data[data.length - i - 1];
            data[data.length - i - 1] = temp;
        }
    }

    /**
     * Each byte of x, from the most significant down, indexes tables 0 to 3, and the results are
     * combined as ((a + b) ^ c) + d.
     */
    private static int roundFunction(final int x, final int[][] sBox) {
        return (sBox[0][x >>> 24] + sBox[1][(x >>> 16) & 0xff] ^ sBox[2][(x >>> 8) & 0xff]) + sBox[3][x & 0xff];
    }
}
