/*
 * Callbacks that the scanning service invokes on the main thread for progress and completion.
 */
package com.zaldarex.duplicatesfinder.service

interface IDuplicatesFinderService {
    fun onScanningComplete()
    fun onProgressChanged(index: Int, of: Int)
}
