/*
 * Pairs a type with a subtype; toString joins them with an underscore, e.g. "open" and "menu" give
 * "open_menu".
 */
package com.drametia.clgsgdr.logger;

public class EventLogAction {

    public final String type;
    public final String subType;

    public EventLogAction(String type, String subType) {
        this.type = type;
        this.subType = subType;
    }

    @Override
    public String toString() {
        return type + "_" + subType;
    }
}
