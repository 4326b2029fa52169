/*
 * Holds one shared constant, a limit of 10000 milliseconds (ten seconds).
 */
package com.zaldarex.duplicatesfinder

object Constants {
    const val MAX_COMPARE_IMAGES_TIME_DIFFERENCE_MS = 10000L
}
