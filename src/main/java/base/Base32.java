/*
 * Converts between byte arrays and Base32 text using a power-of-two alphabet, with a shared
 * default instance behind the static encode and decode helpers. The constructor derives the bit
 * width per character and a reverse lookup map from the alphabet. Both directions stream bits
 * through an int buffer, emitting a character per five bits or a byte per eight. Encoding emits no
 * '=' padding, while decoding accepts it, along with dashes, spaces and lower case.
 */
package base;

import java.util.HashMap;
import java.util.Locale;

/**
 * Base32 encoding and decoding with the RFC 3548 alphabet.
 */
public class Base32 {
    public final static Base32 DEFAULT = new Base32("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567");

    public String alphabet;
    public char[] alphabetChars;
    public int mask;
    public int bitsPerChar;
    public HashMap<Character, Integer> charIndex;

    public static Base32 getInstance(){
        return DEFAULT;
    }

    public Base32(String alphabet) {
        this.alphabet = alphabet;
        alphabetChars = this.alphabet.toCharArray();
        // Mask and bit width assume the alphabet length is a power of two: 32 characters give mask
        // 31 and bitsPerChar 5.
        mask = alphabetChars.length - 1;
        bitsPerChar = Integer.numberOfTrailingZeros(alphabetChars.length);
        charIndex = new HashMap<>();

        for (int i = 0; i < alphabetChars.length; ++i) {
            charIndex.put(alphabetChars[i], i);
        }
    }

    public static String encode(byte[] bytes) {
        return Base32.getInstance().encodeToString(bytes);
    }

    public static byte[] decode(String string) throws Base32Exception {
        return Base32.getInstance().decodeToBytes(string);
    }


    public byte[] decodeToBytes(String base32) throws Base32Exception {
        base32 = base32.trim()
                .replaceAll("-", "")
                .replaceAll(" ", "")
                .replaceFirst("[=]*$", "")
                .toUpperCase(Locale.US);

        if (base32.length() == 0) {
            return new byte[0];
        }

        // The output length rounds down, so leftover bits that can't fill a byte are dropped:
        // eight characters give 40 bits and 5 bytes, and five characters give 25 bits and 3 bytes.
        byte[] bytes = new byte[base32.length() * bitsPerChar / 8];
        int buffer = 0;
        int next = 0;
        int bitsLeft = 0;

        for (char c : base32.toCharArray()) {
            if (!charIndex.containsKey(c)) {
                throw new Base32Exception("Illegal character: " + c);
            }

            buffer <<= bitsPerChar;
            buffer |= charIndex.get(c) & mask;
            bitsLeft += bitsPerChar;

            if (bitsLeft >= 8) {
                // Only the low 8 bits survive the byte cast, so older bits shifted above the
                // current window don't affect the result.
                bytes[next++] = (byte) (buffer >> (bitsLeft - 8));
                bitsLeft -= 8;
            }
        }
        return bytes;
    }

    public String encodeToString(byte[] bytes) {
        if (bytes.length == 0){ return "";}

        // Keeps 8 * bytes.length below 2^31 so the capacity arithmetic on the next line can't
        // overflow.
        if (bytes.length >= 1 << 28){ throw new IllegalArgumentException(); }

        StringBuilder base32 = new StringBuilder((8 * bytes.length + bitsPerChar - 1) / bitsPerChar);
        int next = 0;
        // The first byte is sign-extended here, but the mask applied at each index step discards
        // the extra high bits.
        int buffer = bytes[next++];
        int bitsLeft = 8;

            while (bitsLeft > 0 || next < bytes.length) {
                if (bitsLeft < bitsPerChar) {
                    if (next < bytes.length) {
                        buffer <<= 8;
                        buffer |= bytes[next++] & 0xff;
                        bitsLeft += 8;
                    } else {
                        // At the end of input the remaining bits are zero-filled on the right: one
                        // byte 0x66 gives index 12 ('M'), then 110 padded to 11000 (24, 'Y'), so
                        // the result is "MY".
                        int pad = bitsPerChar - bitsLeft;
                        buffer <<= pad;
                        bitsLeft += pad;
                    }
                }

                int index = mask & (buffer >> (bitsLeft - bitsPerChar));
                bitsLeft -= bitsPerChar;
                base32.append(alphabetChars[index]);
            }
        return base32.toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    static public class Base32Exception extends Exception {
        public Base32Exception(String message) {
            super(message);
        }
    }
}
