/*
 * Holds static cipher state and a lock, plus helpers that reverse a word array and apply the
 * four-table round function.
 */
package app;

public class CipherState {
    public static int stateA;
    public static int stateB;
    public static int stateC;
    public static final Object lock = new Object();

    public static void reverseWords(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            int temp = array[i];
            array[i] = array[((array.length - i) - 1)];
            array[(array.length - i) - 1] = temp;
        }
    }

    /**
     * Reads its tables from the shared SBoxTable instance and mixes them the same way as
     * BlockTransform.
     */
    public static int roundFunction(int x) {
        SBoxTable table = SBoxTable.instance;
        return (((table.sBoxes[0][x >>> 24]
                + table.sBoxes[1][(x >>> 16) & 0xFF])
                ^ table.sBoxes[2][(x >>> 8) & 0xFF])
                + table.sBoxes[3][(x & 0xFF)]);
    }
}
