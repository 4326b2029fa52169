/*
 * Declares a throwable with no message or cause, told apart only by its type.
 */
package com.zaldarex.duplicatesfinder.model.throwable

class NoPermissionsThrowable : Throwable()
