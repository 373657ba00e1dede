package com.ralletix.core;

/**
 * The text of a content assist dump (XML), ready for the clipboard.
 */
public class DumpResult {

	private final String text;

	/**
	 * @param text the dump
	 */
	public DumpResult(String text) {
		// Null is not rejected.
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
