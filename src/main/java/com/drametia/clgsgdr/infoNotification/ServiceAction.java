/*
 * Commands for InfoNotificationService. Its handler matches intent actions against name(), not
 * against the stored string.
 */
package com.drametia.clgsgdr.infoNotification;

public enum  ServiceAction {
    START("start"),
    STOP("stop"),
    REFRESH("refresh"),
    CAN_LISTEN_CLIPBOARD("can_listen");

    private final String type;
    ServiceAction(String type){
        this.type = type;
    }

    String get(){
        return this.type;
    }
}
