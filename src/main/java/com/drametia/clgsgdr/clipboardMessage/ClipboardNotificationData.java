/*
 * Immutable holder for a message, a time in milliseconds and a flag for whether to show the
 * message; the constructor sets all three and the getters only read them.
 */
package com.drametia.clgsgdr.clipboardMessage;

public class ClipboardNotificationData {

    private final String message;
    private final long timeInMillis;
    private final boolean showMessage;

    public ClipboardNotificationData(String message, long timeInMillis, boolean showMessage) {
        this.message = message;
        this.timeInMillis = timeInMillis;
        this.showMessage = showMessage;
    }

    public String getMessage() {
        return message;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public boolean isShowMessage() {
        return showMessage;
    }
}
