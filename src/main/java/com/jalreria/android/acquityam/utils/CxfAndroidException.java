/*
 * Exception carrying either a text message or an integer key, where a key of -1 means no key was
 * given.
 */
package com.jalreria.android.acquityam.utils;

public class CxfAndroidException extends Exception {
    private static final long serialVersionUID = 1L;

    private int msgKey;

    public CxfAndroidException(String message) {
        super(message);
        msgKey = -1;
    }

    /**
     * The message is the key in decimal, so 42 gives "42"; passing -1 here also makes hasMsgKey
     * return false.
     */
    public CxfAndroidException(int msgKey) {
        super(msgKey + "");
        this.msgKey = msgKey;
    }

    public boolean hasMsgKey() {
        return msgKey != -1;
    }

    public int getMsgKey() {
        return msgKey;
    }
}
