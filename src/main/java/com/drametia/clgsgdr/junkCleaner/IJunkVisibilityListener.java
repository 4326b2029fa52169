/*
 * Package-private callback telling a listener whether to show or hide something.
 */
package com.drametia.clgsgdr.junkCleaner;

interface IJunkVisibilityListener {
    void onVisibilityChanged(boolean isVisible);
}
