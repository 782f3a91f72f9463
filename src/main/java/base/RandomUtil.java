/*
 * Builds random strings of a given length from 62 letters and digits, drawing each character from
 * one shared SecureRandom; generate only forwards to randomString.
 */
package base;

import java.security.SecureRandom;

/**
 * Random strings of letters and digits.
 */
public class RandomUtil {
    public static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    public static final SecureRandom random = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // A length of 0 gives an empty string.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String generate(int length) {
        return randomString(length);
    }
}
