package base;

public class CryptoUtil {

    /**
     * Concatenation order is operator, nonce, timestamp, key. The other side must build the same
     * string, or the hashes differ.
     */
    public static String sign(String operator, String key, Long timestamp, String nonce) {
        String plain = operator + nonce + timestamp + key;
        return HashUtil.hash(plain);
    }

    /**
     * The key is appended after the data before hashing.
     */
    public static String digest(String data, String key) {
        String plain = data + key;
        return HashUtil.hash(plain);
    }

    public static String encrypt(String data, String key) {
        TextCipher cipher = new TextCipher();
        return cipher.encrypt(data, key);
    }

    public static String decrypt(String data, String key) {
        TextCipher cipher = new TextCipher();
        return cipher.decrypt(data, key);
    }
}
