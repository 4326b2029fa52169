/*
 * Receives a group's total bytes before and after each change.
 */
package com.drametia.clgsgdr.favouriteTools.whatsappCleaner;

interface IGroupSizeListener {
    void onSizeEvent(long oldValue, long newValue);
}
