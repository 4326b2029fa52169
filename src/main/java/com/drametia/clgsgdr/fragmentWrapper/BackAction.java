/*
 * Two back-press choices a fragment can take; CompletionModal sets POP_BACK.
 */
package com.drametia.clgsgdr.fragmentWrapper;

public enum BackAction {
	POP_MAIN,
	POP_BACK,
}
