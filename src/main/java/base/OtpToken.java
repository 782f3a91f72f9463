package base;

import com.garvotor.epassbase.otp.TokenCode;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A TOTP token (RFC 6238) read from an otpauth URI, such as the one OtpKeyStore builds:
 * otpauth://totp/issuer:label?secret=BASE32&algorithm=sha1&digits=6&period=30.
 * Its state is plain fields, so that TokenStore can keep it as Gson JSON.
 */
public class OtpToken {

    public static class OtpTokenException extends Exception {
        public OtpTokenException(String message) {
            super(message);
        }
    }

    public String issuer = "";
    public String label;
    public String algorithm = "SHA1";
    public int digits = 6;
    public int period = 30;
    public byte[] secret;

    public OtpToken(String uri) throws OtpTokenException {
        this(uri, false);
    }

    /**
     * @param internal whether the URI was read back from the token store rather than given by a
     *                 caller; both are parsed the same way.
     */
    public OtpToken(String uri, boolean internal) throws OtpTokenException {
        URI u;
        try {
            u = new URI(uri);
        } catch (URISyntaxException | NullPointerException e) {
            throw new OtpTokenException("Invalid URI: " + e.getMessage());
        }
        if (!"otpauth".equals(u.getScheme()) || !"totp".equals(u.getAuthority()) || u.getPath() == null) {
            throw new OtpTokenException("Not an otpauth://totp URI");
        }
        // getPath is already percent-decoded; the leading slash is dropped before splitting.
        String path = u.getPath().replaceFirst("^/", "");
        // Example: path "/ACME:alice" gives issuer "ACME" and label "alice"; with no colon, colon
        // is -1, the whole path becomes the label and issuer stays empty.
        int colon = path.indexOf(':');
        if (colon >= 0) {
            issuer = path.substring(0, colon);
        }
        label = path.substring(colon + 1);

        String query = u.getQuery() == null ? "" : u.getQuery();
        try {
            // An empty query splits into one empty name, which falls to the default case; unknown
            // names are ignored and a repeated name keeps its last value.
            for (String param : query.split("&")) {
                String[] pair = param.split("=", 2);
                String value = pair.length > 1 ? pair[1] : "";
                switch (pair[0]) {
                    case "secret":
                        secret = Base32.decode(value);
                        break;
                    case "algorithm":
                        // Locale.US keeps the case mapping fixed, so sha256 becomes SHA256 and the
                        // MAC name HmacSHA256.
                        algorithm = value.toUpperCase(Locale.US);
                        break;
                    case "digits":
                        digits = Integer.parseInt(value);
                        break;
                    case "period":
                        period = Integer.parseInt(value);
                        break;
                    default:
                        break;
                }
            }
            // Looks the MAC up once, so an unsupported algorithm fails here rather than in
            // getCodes.
            Mac.getInstance("Hmac" + algorithm);
        } catch (Base32.Base32Exception | NumberFormatException | GeneralSecurityException e) {
            throw new OtpTokenException("Invalid token parameter: " + e.getMessage());
        }
        // digits above 9 are refused; 10^9 still fits in an int.
        if (secret == null || secret.length == 0 || digits < 1 || digits > 9 || period < 1) {
            throw new OtpTokenException("Invalid secret, digits or period");
        }
    }

    public String getKey() {
        return issuer + ":" + label;
    }

    /**
     * The code of the current time window: HOTP (RFC 4226) of the window's number.
     */
    public TokenCode getCodes() {
        // Example: 59 s after the epoch with period 30 gives counter 1.
        long counter = System.currentTimeMillis() / 1000 / period;
        try {
            Mac mac = Mac.getInstance("Hmac" + algorithm);
            mac.init(new SecretKeySpec(secret, "Hmac" + algorithm));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            // The low nibble of the last byte picks four bytes; with SHA-1's 20 bytes the offset
            // is at most 15, so offset + 3 stays in range.
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            // With 6 digits the modulus is 1000000, and the format pads, so 4321 becomes 004321.
            int code = binary % (int) Math.pow(10, digits);
            return new TokenCode(String.format(Locale.US, "%0" + digits + "d", code));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
