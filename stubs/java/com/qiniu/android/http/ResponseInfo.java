/*
 * Stand-in for Qiniu's Android upload SDK (com.qiniu.android.http): the outcome of an upload.
 */
package com.qiniu.android.http;

public class ResponseInfo {
    public final int statusCode;
    public final String xvia;
    public final String response;
    public final String error;

    public ResponseInfo(int statusCode, String xvia, String response, String error) {
        this.statusCode = statusCode;
        this.xvia = xvia;
        this.response = response;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", xvia:" + xvia + ", error:" + error + "}";
    }
}
