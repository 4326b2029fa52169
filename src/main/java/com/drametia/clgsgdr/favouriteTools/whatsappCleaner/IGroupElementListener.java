/*
 * Tells the screen when a group's clean starts and when it finishes.
 */
package com.drametia.clgsgdr.favouriteTools.whatsappCleaner;

interface IGroupElementListener {
    void onCleaningStart();
    void onCleaningComplete();
}
