/*
 * Pairs an int code with an optional message; the one-argument constructor leaves message null.
 */
package com.norrilin.acuantcommon.model;

public class Error {
    public int code;
    public String message;
    public Error(int code) {
        this.code = code;
    }
    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
