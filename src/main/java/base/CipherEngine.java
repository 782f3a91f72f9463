/*
 * Encrypts and decrypts with SM4. initEncrypt or initDecrypt must come first: each sets
 * params.mode (1 to encrypt, 0 to decrypt) and fills params.keys with the 32 round keys from
 * expandKey, reversed for decryption. doFinal then pads on encrypt, runs crypt on each 16-byte
 * block on its own, and checks and strips the padding on decrypt. tau and word are byte helpers
 * that key expansion and the rounds share.
 */
package base;

import java.util.Arrays;

/**
 * The SM4 block cipher (GB/T 32907): 128-bit key, 16-byte blocks, 32 rounds, in ECB mode with
 * PKCS#7 padding when params.padding is set.
 */
public class CipherEngine {

    public static final int BLOCK = 16;

    /**
     * A 256-entry substitution table indexed by one unsigned byte; tau looks each byte up in it.
     */
    public static final byte[] SBOX = HexUtil.hexToBytes(
            "d690e9fecce13db716b614c228fb2c052b679a762abe04c3aa44132649860699"
            + "9c4250f491ef987a33540b43edcfac62e4b31ca9c908e89580df94fa758f3fa6"
            + "4707a7fcf37317ba83593c19e6854fa8686b81b27164da8bf8eb0f4b70569d35"
            + "1e240e5e6358d1a225227c3b01217887d40046579fd327524c3602e7a0c4c89e"
            + "eabf8ad240c738b5a3f7f2cef96115a1e0ae5da49b341a55ad933230f58cb1e3"
            + "1df6e22e8266ca60c02923ab0d534e6fd5db3745defd8e2f03ff6a726d6c5b51"
            + "8d1baf92bbddbc7f11d95c411f105ad80ac13188a5cd7bbd2d74d012b8e5b4b0"
            + "8969974a0c96777e65b9f109c56ec68418f07dec3adc4d2079ee5f3ed7cb3948");

    public static final int[] FK = {0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc};

    /**
     * params.keys must hold at least 32 entries, or expandKey throws
     * ArrayIndexOutOfBoundsException.
     */
    public void initEncrypt(CipherParams params, byte[] key) {
        params.mode = 1;
        expandKey(params.keys, key);
    }

    public void initDecrypt(CipherParams params, byte[] key) {
        params.mode = 0;
        expandKey(params.keys, key);
        // Decryption runs the same rounds with the round keys in reverse order.
        for (int i = 0; i < 16; i++) {
            // Swaps entry i with 31 - i over the first half, e.g. keys 0 and 31, then 15 and 16.
            long t = params.keys[i];
            params.keys[i] = params.keys[31 - i];
            params.keys[31 - i] = t;
        }
    }

    public byte[] doFinal(CipherParams params, byte[] input) {
        byte[] data = input;
        if (params.mode == 1 && params.padding) {
            // This always adds 1 to 16 bytes: 20 bytes get 12 bytes of value 12, and 32 bytes get
            // a whole extra block of value 16.
            int pad = BLOCK - input.length % BLOCK;
            data = Arrays.copyOf(input, input.length + pad);
            Arrays.fill(data, input.length, data.length, (byte) pad);
        }
        if (data.length % BLOCK != 0) {
            throw new IllegalArgumentException("Input is not a whole number of blocks");
        }
        byte[] out = new byte[data.length];
        for (int off = 0; off < data.length; off += BLOCK) {
            crypt(params.keys, data, off, out);
        }
        if (params.mode == 0 && params.padding) {
            // An empty output has no pad byte, so pad becomes 0 and is refused below.
            int pad = out.length == 0 ? 0 : out[out.length - 1] & 0xff;
            if (pad < 1 || pad > BLOCK) {
                throw new IllegalArgumentException("Bad padding");
            }
            for (int i = out.length - pad; i < out.length; i++) {
                if ((out[i] & 0xff) != pad) {
                    throw new IllegalArgumentException("Bad padding");
                }
            }
            out = Arrays.copyOf(out, out.length - pad);
        }
        return out;
    }

    public static void expandKey(long[] roundKeys, byte[] key) {
        if (key == null || key.length != BLOCK) {
            throw new IllegalArgumentException("The SM4 key must be 16 bytes");
        }
        int[] k = new int[4];
        for (int i = 0; i < 4; i++) {
            // Key words are read big-endian and XORed with FK before the first round.
            k[i] = word(key, 4 * i) ^ FK[i];
        }
        for (int i = 0; i < 32; i++) {
            int ck = 0;
            for (int j = 0; j < 4; j++) {
                // Builds the round constant from the four bytes (4i + j) * 7 mod 256; for i = 0
                // that is 0x00070e15.
                ck = (ck << 8) | (((4 * i + j) * 7) & 0xff);
            }
            int b = tau(k[1] ^ k[2] ^ k[3] ^ ck);
            int rk = k[0] ^ b ^ Integer.rotateLeft(b, 13) ^ Integer.rotateLeft(b, 23);
            // Stored unsigned in a long; crypt narrows it back to the same 32 bits with an int
            // cast.
            roundKeys[i] = rk & 0xffffffffL;
            k[0] = k[1];
            k[1] = k[2];
            k[2] = k[3];
            k[3] = rk;
        }
    }

    public static void crypt(long[] roundKeys, byte[] in, int off, byte[] out) {
        // in is read from off and out is written at the same off, so both need 16 bytes there.
        int[] x = {word(in, off), word(in, off + 4), word(in, off + 8), word(in, off + 12)};
        for (int i = 0; i < 32; i++) {
            int b = tau(x[1] ^ x[2] ^ x[3] ^ (int) roundKeys[i]);
            // Each round replaces the oldest word, so after 32 rounds x holds the last four.
            int next = x[0] ^ b ^ Integer.rotateLeft(b, 2) ^ Integer.rotateLeft(b, 10)
                    ^ Integer.rotateLeft(b, 18) ^ Integer.rotateLeft(b, 24);
            x[0] = x[1];
            x[1] = x[2];
            x[2] = x[3];
            x[3] = next;
        }
        for (int i = 0; i < 4; i++) {
            // The output is the last four words in reverse order, each written big-endian.
            int w = x[3 - i];
            for (int j = 0; j < 4; j++) {
                out[off + 4 * i + j] = (byte) (w >>> (24 - 8 * j));
            }
        }
    }

    /**
     * Substitutes each of the word's four bytes through SBOX, keeping its position.
     */
    public static int tau(int a) {
        int r = 0;
        for (int shift = 24; shift >= 0; shift -= 8) {
            r |= (SBOX[(a >>> shift) & 0xff] & 0xff) << shift;
        }
        return r;
    }

    /**
     * Big-endian: bytes 01 02 03 04 give 0x01020304.
     */
    public static int word(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }
}
