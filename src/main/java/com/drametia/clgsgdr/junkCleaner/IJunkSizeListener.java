/*
 * Package-private callback that reports a size change as an old value and a new value.
 */
package com.drametia.clgsgdr.junkCleaner;

interface IJunkSizeListener {
    void onSizeEvent(long oldSize, long newSize);
}
