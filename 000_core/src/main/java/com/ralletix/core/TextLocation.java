package com.ralletix.core;

/**
 * An {@link OffsetLocation} in an open text, which computes its column from the text.
 */
public interface TextLocation extends OffsetLocation {

	/**
	 * @return true when the text of this location is available
	 */
	boolean isAvailable();

	/**
	 * @return the 1-based column computed from the text, or -1 when the offset is not valid
	 */
	int computeColumn();

	/**
	 * The column is computed again on every call, so it follows the offset. It is -1 when the
	 * offset is not valid.
	 */
	@Override
	default int getColumn() {
		return computeColumn();
	}

	/**
	 * @param model the model to search
	 * @return the innermost element of the model at this location, or null
	 */
	ConfigElement accept(ConfigurationModel model);
}
