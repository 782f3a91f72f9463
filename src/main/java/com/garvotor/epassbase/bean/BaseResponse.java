/*
 * Holds the back end's code, message and typed body, and tells success from failure by the code
 * alone.
 */
package com.garvotor.epassbase.bean;

/**
 * The back end's answer: {"code": ..., "message": ..., "body": ...}. Code "200" is success.
 */
public class BaseResponse<T> {
    public static final String SUCCESS_CODE = "200";

    public String code;
    public String message;
    public T body;

    public boolean isSuccess() {
        // A null code counts as failure, since equals is called on the constant.
        return SUCCESS_CODE.equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "BaseResponse{code='" + code + "', message='" + message + "', body=" + body + "}";
    }
}
