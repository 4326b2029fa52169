/*
 * Names the analytics categories; each string becomes the type half of an Event's EventLogAction.
 */
package com.drametia.clgsgdr.logger;

public enum EventType {

    BIG_BUTTON("big_button"),
    MAIN_BUTTON("main_menu"),
    FAVOURITE_TOOLS("favourite_tools"),
    NOTIFICATION("notification");

    private final String type;

    EventType(String type) {
        this.type = type;
    }

    String get() {return type;}
}
