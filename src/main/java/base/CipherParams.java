/*
 * Mutable settings holder with a padding flag, a mode number and a 32-entry long array.
 */
package base;

public class CipherParams {

    public long[] keys = new long[32];
    public boolean padding = true;
    public int mode = 1;

}
