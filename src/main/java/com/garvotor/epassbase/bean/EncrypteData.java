package com.garvotor.epassbase.bean;

/**
 * An encrypted answer: {"u": "<Base64 cipher text of a BaseResponse JSON>"}.
 */
public class EncrypteData {
    public String u;

    /**
     * Returns the cipher text as received; nothing here decrypts it.
     */
    public String getU() {
        return u;
    }
}
