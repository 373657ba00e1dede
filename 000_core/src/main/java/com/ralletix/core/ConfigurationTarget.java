package com.ralletix.core;

/**
 * Something that names a configuration element and can find it again in a model, for example an
 * element of another (older) model, or a search or validation result.
 */
public interface ConfigurationTarget {

	/**
	 * Finds the element this target names in the given model.
	 *
	 * @param model the model to search
	 * @return the element found
	 * @throws ConfigurationException when the model holds no such element
	 */
	ConfigElement resolve(ConfigurationModel model) throws ConfigurationException;

	/**
	 * @return a text naming the target, e.g. its edit path
	 */
	String describe();

	/**
	 * @return the short label shown for the target
	 */
	String getLabel();

	/**
	 * @return a longer description of the target
	 */
	String getDescription();

	/**
	 * @return the name of the target; by default its label
	 */
	default String getName() {
		// Override this when the name must differ from the label; otherwise both show the same
		// text.
		return getLabel();
	}

	/**
	 * @return the tool tip shown for the target; by default its description
	 */
	default String getTooltip() {
		return getDescription();
	}

	/**
	 * @return the key of the target's image in the image registry, or null when it has none
	 */
	String getImageId();

	/**
	 * What to select in an editor for the element this target names.
	 *
	 * @param element the element found by {@link #resolve(ConfigurationModel)}
	 * @return what to select; by default the element itself
	 */
	default ConfigurationAction actionFor(ConfigElement element) {
		// A ConfigElement is already a ConfigurationAction, so by default the whole element is
		// selected. Override this to select a narrower span of it.
		return element;
	}
}
