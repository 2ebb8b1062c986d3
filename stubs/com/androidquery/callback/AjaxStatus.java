/*
 * Stand-in for AQuery's (android-query) AjaxStatus: the HTTP status of a finished request.
 */
package com.androidquery.callback;

public class AjaxStatus {

    private final int code;
    private final String message;

    public AjaxStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
