/*
 * SharedExitViewModel publishes their ordinal(), so RESULT_CANCELED is 0 and RESULT_OK is 1.
 */
package com.drametia.clgsgdr.ViewModels;

public enum ResultCodes {
    RESULT_CANCELED,
    RESULT_OK
}
