/*
 * Runs the SDK's public calls under Robolectric on the test application: stored settings and their
 * range checks, OTP codes, device ID, screen size, random strings, text encryption and the SM4
 * known answer. setUp initialises the SDK on the application before each test. The OTP tests
 * compare with totp, which computes the code from RFC_SECRET on its own.
 */
package com.garvotor.epassbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.WindowManager;

import base.CipherEngine;
import base.CipherParams;
import base.CryptoUtil;
import base.DeviceInfo;
import base.HexUtil;

import com.garvotor.epassbase.api.EpassBaseSDK;
import com.garvotor.epassbase.sp.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class EpassBaseSDKTest {
    // RFC 6238's SHA-1 seed, "12345678901234567890", in Base32.
    static final String RFC_SECRET = "12345678901234567890";
    static final String RFC_SECRET_BASE32 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    Context app;
    EpassBaseSDK sdk;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sdk = EpassBaseSDK.Builder().init(app);
    }

    @Test
    public void settingsAreKeptAndCheckedWhenSet() {
        sdk.setBaseUrl("https://backend.test/").setAuthKey("auth").setEncryptKey("encrypt").setSign("sign");
        assertEquals("https://backend.test/", sdk.getBaseUrl(app));
        assertEquals("auth", sdk.getAuthKey(app));
        assertEquals("encrypt", sdk.getEncryptKey(app));
        assertEquals("sign", sdk.getSignKey(app));

        // An empty key is refused with NullPointerException, and the earlier value stays.
        assertThrows(NullPointerException.class, () -> sdk.setAuthKey(""));
        assertEquals("auth", sdk.getAuthKey(app));
        // 3 and 20 are accepted and 2 and 21 refused, so the allowed range is 3 to 20 inclusive.
        sdk.setAudioAuthTime(3).setAudioAuthTime(20);
        assertThrows(NullPointerException.class, () -> sdk.setAudioAuthTime(2));
        assertThrows(NullPointerException.class, () -> sdk.setAudioAuthTime(21));
    }

    @Test
    public void otpKeyIsTheCurrentTotpCode() throws Exception {
        sdk.initOtp(app, RFC_SECRET_BASE32);
        assertTotp(30, () -> sdk.getOtpKey(app));

        // The new step applies to getOtpKey and to getTokenCode.
        sdk.setOtpStep(60);
        assertTotp(60, () -> sdk.getOtpKey(app));
        assertTotp(60, () -> sdk.getTokenCode().getCurrentCode());
    }

    @Test
    public void otpKeyWithoutAValidKeyIsZeros() {
        // With no OTP key set, the code is six zeros and a toast says why.
        assertEquals("000000", sdk.getOtpKey(app));
        assertEquals("当前没有OTP Key,无法生成动态码", ShadowToast.getTextOfLatestToast());

        // A key the SDK refuses is stored as "default", and the code stays zeros.
        sdk.initOtp(app, "HELLO189");
        assertEquals("default", SPUtils.get(app, "bambooclound_user_otpkey", "x"));
        assertEquals("000000", sdk.getOtpKey(app));
    }

    @Test
    public void otpTokenStoredAsARawUriIsStillRead() throws Exception {
        sdk.initOtp(app, RFC_SECRET_BASE32);
        // Overwrites the stored token with a bare otpauth URI instead of JSON; getOtpKey must
        // still parse it.
        app.getSharedPreferences("tokens", Context.MODE_PRIVATE).edit()
                .putString("123:123", "otpauth://totp/123:123?secret=" + RFC_SECRET_BASE32 + "&period=30").apply();
        assertTotp(30, () -> sdk.getOtpKey(app));
    }

    @Test
    public void deviceIdIsAStableUuidThatTheReinstallCheckChanges() {
        String id = sdk.getDeviceID(app);
        // UUID.fromString throws unless the ID is a well-formed UUID.
        UUID.fromString(id);
        assertEquals(id, sdk.getDeviceID(app));

        // The reinstall check makes getDeviceID return a different ID.
        sdk.isCheckReInstall(true);
        assertNotEquals(id, sdk.getDeviceID(app));
    }

    @Test
    public void screenDiagonalTakesEachDpiForItsOwnSide() {
        ShadowDisplay display = Shadows.shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        display.setXdpi(100f);
        // The x and y dpi differ, so pairing them with the wrong sides would give a wrong
        // diagonal; the info reads width-height-diagonal, with the diagonal in inches.
        display.setYdpi(200f);
        String[] info = DeviceInfo.getInstance().getScreenInfo(app).split("-");
        double w = Integer.parseInt(info[0]) / 100.0;
        double h = Integer.parseInt(info[1]) / 200.0;
        assertEquals(Math.sqrt(w * w + h * h), Double.parseDouble(info[2]), 1e-4);
    }

    @Test
    public void randomStringHasTheAskedLength() {
        assertEquals(16, sdk.getRandomString(16).length());
        // Two equal 16-character strings from 62 symbols are vanishingly unlikely.
        assertNotEquals(sdk.getRandomString(16), sdk.getRandomString(16));
    }

    @Test
    public void encryptedTextDecryptsOnlyWithItsKey() {
        String text = "动态口令 OTP 的加密测试";
        String encrypted = sdk.encryt(text, "0123456789abcdef");
        assertEquals(text, CryptoUtil.decrypt(encrypted, "0123456789abcdef"));
        // A one-character change in the key must give different text, and a 5-character key gives
        // null.
        assertNotEquals(text, CryptoUtil.decrypt(encrypted, "0123456789abcdeg"));
        assertNull(sdk.encryt(text, "short"));
    }

    @Test
    public void sm4MatchesTheStandardsKnownAnswer() {
        // The same 16 bytes serve as key and plaintext, as in the standard's example.
        byte[] block = HexUtil.hexToBytes("0123456789abcdeffedcba9876543210");
        CipherParams params = new CipherParams();
        // Padding is off, so the single block maps to exactly 16 bytes of cipher text.
        params.padding = false;
        CipherEngine engine = new CipherEngine();
        engine.initEncrypt(params, block);
        byte[] cipher = engine.doFinal(params, block);
        assertTrue(Arrays.equals(HexUtil.hexToBytes("681edf34d206965e86b3e94f536e4246"), cipher));

        engine.initDecrypt(params, block);
        assertTrue(Arrays.equals(block, engine.doFinal(params, cipher)));
    }

    interface CodeSource {
        String get();
    }

    /**
     * Compares with the test's own RFC 6238 computation, before and after, in case the window turns.
     */
    static void assertTotp(int period, CodeSource code) throws Exception {
        String before = totp(period);
        String actual = code.get();
        String after = totp(period);
        assertTrue(actual + " is neither " + before + " nor " + after, actual.equals(before) || actual.equals(after));
    }

    static String totp(int period) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(RFC_SECRET.getBytes(StandardCharsets.US_ASCII), "HmacSHA1"));
        // The counter is whole periods since the epoch, as an 8-byte big-endian value.
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 1000 / period).array());
        // SHA-1 gives 20 bytes, so h[19] is the last; its low nibble picks the offset, and the
        // mask clears the sign bit.
        int o = h[19] & 0xf;
        int bin = ByteBuffer.wrap(h, o, 4).getInt() & 0x7fffffff;
        return String.format("%06d", bin % 1000000);
    }
}
