/*
 * Immutable carrier for one string, built only through getInstance because the constructor is
 * private.
 */
package com.mideto.apptecher.Model.aliRtc.utils;

@SuppressWarnings("unused")
public class MessageWrap {

    public static MessageWrap getInstance(String message) {
        return new MessageWrap(message);
    }

    private MessageWrap(String message) {
        this.message = message;
    }

    public final String message;
}
