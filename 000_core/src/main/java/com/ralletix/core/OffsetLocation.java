package com.ralletix.core;

/**
 * A {@link ConfigurationLocation} kept as an offset in a document, so that it moves with the edits
 * made to the text.
 */
public interface OffsetLocation extends ConfigurationLocation {

	/**
	 * @return the 0-based offset in the document
	 */
	int getOffset();

	/**
	 * Implementations get this without overriding; the offset itself is 0-based.
	 */
	@Override
	default boolean isOffsetBased() {
		return true;
	}
}
