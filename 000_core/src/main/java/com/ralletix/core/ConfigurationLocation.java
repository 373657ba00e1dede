package com.ralletix.core;

/**
 * A place in a configuration text, given by its 1-based line and column.
 */
public interface ConfigurationLocation {

	/**
	 * @return the 1-based line
	 */
	int getLine();

	/**
	 * @return the 1-based column
	 */
	int getColumn();

	/**
	 * @return true when the location is kept as an offset in a document (an {@link OffsetLocation})
	 */
	default boolean isOffsetBased() {
		return false;
	}

	/**
	 * @return true when the text this location stood in was deleted
	 */
	default boolean isDeleted() {
		return false;
	}

	/**
	 * Finds the innermost element of the given model that holds this location.
	 *
	 * @param model the model to search
	 * @return the element at this location
	 * @throws ConfigurationException when no element holds this location
	 */
	default ConfigElement resolve(ConfigurationModel model) throws ConfigurationException {
		// The innermost holder may be a comment, or the model itself when no child holds the
		// location. Null comes back only when the location lies outside the model's text.
		ConfigElement element = model.getElementAt(this);
		if (element == null) {
			throw new ConfigurationException(String.format("No configuration element at %s", LocationFactory.describe(this))); //$NON-NLS-1$
		}
		return element;
	}
}
