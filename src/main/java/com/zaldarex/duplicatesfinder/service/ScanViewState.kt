/*
 * States in the order the service emits them: Idle, ScanningStarted, repeated ScanInProgress, then
 * Scanned or Error.
 */
package com.zaldarex.duplicatesfinder.service

sealed class ScanViewState {
    object Idle : ScanViewState()
    object ScanningStarted : ScanViewState()
    class ScanInProgress(val imagesCount: Int, val currentImage: Int) : ScanViewState()
    class Scanned(val possibleDuplicates: Int) : ScanViewState()
    class Error(val throwable: Throwable) : ScanViewState()
}
