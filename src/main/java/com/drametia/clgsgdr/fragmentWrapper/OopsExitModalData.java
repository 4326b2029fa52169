/*
 * Immutable holder for a message, OK and Cancel button titles and an int message type, all set
 * once in the constructor.
 */
package com.drametia.clgsgdr.fragmentWrapper;

public class OopsExitModalData {
    public final String message;
    public final String okButtonTitle;
    public final String cancelButtonTitle;
    public final int messageType;

    public OopsExitModalData(String message, String okButtonTitle, String cancelButtonTitle, int messageType) {
        this.message = message;
        this.okButtonTitle = okButtonTitle;
        this.cancelButtonTitle = cancelButtonTitle;
        this.messageType = messageType;
    }
}
