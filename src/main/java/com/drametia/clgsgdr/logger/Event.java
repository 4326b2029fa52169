/*
 * Defines the fixed set of user-action analytics events. Each constant pairs an EventType category
 * with a sub-type string and stores the pair as one EventLogAction, built once when the enum
 * initializes.
 */
package com.drametia.clgsgdr.logger;

public enum Event {
    //BIG BUTTON EVENTS
    BIG_BUTTON_CLEAN(EventType.BIG_BUTTON, "clean"),
    BUG_BUTTON_BOOST(EventType.BIG_BUTTON, "boost"),
    BUG_BUTTON_COOL_DOWN(EventType.BIG_BUTTON, "cool_down"),
    BUG_BUTTON_SAVE_POWER(EventType.BIG_BUTTON, "save_power"),
    BUG_BUTTON_CLEAR_NOTIFICATIONS(EventType.BIG_BUTTON, "clear_notifications"),
    BUG_BUTTON_CLEAR_DUPLICATES(EventType.BIG_BUTTON, "duplicated_photos"),

    //MAIN EVENTS
    MAIN_BUTTON_CLEAN(EventType.MAIN_BUTTON, "clean"),
    MAIN_BUTTON_BOOST(EventType.MAIN_BUTTON, "boost"),
    MAIN_BUTTON_COOL_DOWN(EventType.MAIN_BUTTON, "cool_down"),
    MAIN_BUTTON_SAVE_POWER(EventType.MAIN_BUTTON, "save_power"),
    MAIN_BUTTON_CLEAR_NOTIFICATIONS(EventType.MAIN_BUTTON, "clear_notifications"),
    MAIN_BUTTON_CLEAR_DUPLICATES(EventType.MAIN_BUTTON, "duplicated_photos"),

    //FAVOURITE TOOLS EVENTS
    FAVOURITE_TOOLS_APP_MANAGER(EventType.FAVOURITE_TOOLS, "app_manager"),
    FAVOURITE_TOOLS_LARGE_FILES(EventType.FAVOURITE_TOOLS, "big_files"),
    FAVOURITE_TOOLS_WHATS_APP(EventType.FAVOURITE_TOOLS, "whatsapp"),

    //NOTIFICATION EVENTS
    NOTIFICATION_SHOWED(EventType.NOTIFICATION, "showed"),
    NOTIFICATION_TAPPED(EventType.NOTIFICATION, "tapped");

    private final EventLogAction event;

    /**
     * Sub-types repeat across categories, so only the pair identifies an event. For example,
     * MAIN_BUTTON_BOOST gets type "main_menu" and sub-type "boost", while BUG_BUTTON_BOOST gets
     * type "big_button" with the same sub-type.
     */
    Event(EventType eventType, String eventSubType){
        this.event = new EventLogAction(eventType.get(), eventSubType);
    }

    /**
     * Package-private, so only code in this package, such as Logger.writeEvent, reads it. Every
     * call returns the same final object.
     */
    EventLogAction get() {return event;}
}
