/*
 * Receives progress as a current item count out of a maximum item count.
 */
package com.drametia.clgsgdr.duplicatedPhotos;

public interface IDuplicatesFinderProgressListener {
    void onFinderProgressChanged(int currentItem, int maxItem);
}
