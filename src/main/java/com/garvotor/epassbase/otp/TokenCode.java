package com.garvotor.epassbase.otp;

/**
 * The OTP code of one time window.
 */
public class TokenCode {
    /**
     * Kept as a String so that leading zeros of the code stay.
     */
    public final String code;

    public TokenCode(String code) {
        this.code = code;
    }

    public String getCurrentCode() {
        return code;
    }
}
