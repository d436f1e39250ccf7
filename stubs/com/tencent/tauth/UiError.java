/*
 * Stand-in for the QQ connect SDK's error: code (a), message (b) and detail (c).
 */
package com.tencent.tauth;

public class UiError {
    public int a;
    public String b;
    public String c;

    public UiError(int code, String message, String detail) {
        this.a = code;
        this.b = message;
        this.c = detail;
    }

    @Override
    public String toString() {
        return "UiError{code=" + a + ", message=" + b + ", detail=" + c + "}";
    }
}
