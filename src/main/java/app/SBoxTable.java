package app;

/**
 * Hidden-string state for CipherState: the shared S-box tables are encoded in the original build
 * and are left empty here (no decoding logic).
 */
public class SBoxTable {
    public static final SBoxTable instance = new SBoxTable();
    public final int[][] sBoxes = new int[0][];
}
