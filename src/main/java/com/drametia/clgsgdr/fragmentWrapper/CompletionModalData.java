/*
 * Immutable modal values: a title, a numeric size and its measure label.
 */
package com.drametia.clgsgdr.fragmentWrapper;

public class CompletionModalData {
	final String title;
	final double size;
	final String measure;

	public CompletionModalData(String title, double size, String measure) {
		this.title = title;
		this.size = size;
		this.measure = measure;
	}
}
