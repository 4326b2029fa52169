/*
 * Callback interface that receives a new text value whenever it changes.
 */
package com.drametia.clgsgdr.junkCleaner;

public interface IJunkScanningProcessTxtListener {
    void onTextChanged(String text);
}
