/*
 * Checked exception that carries a numeric code and a message. getMessage joins them as code,
 * colon, message, while the getters return each part unchanged.
 */
package com.mideto.apptecher.Model.baidu.face.exception;

/**
 * 人脸服务错误，errorCode 为服务端 error_code
 */
public class FaceError extends Exception {
    private final int errorCode;
    private final String errorMessage;

    public FaceError(int errorCode, String errorMessage) {
        super(errorCode + ": " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
