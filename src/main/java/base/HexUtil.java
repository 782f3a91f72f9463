package base;

public class HexUtil {

    /**
     * Two hex digits a byte, in either case.
     */
    public static byte[] hexToBytes(String hex) {
        // An odd-length string drops its last digit. A non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
