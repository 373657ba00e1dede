package com.ralletix.core;

import java.util.List;

/**
 * The part of a device type that reads its configurations: it turns a text into sections and
 * statements, names the commands that remove a setting, and checks a configuration.
 */
public interface ConfigurationParser {

	/**
	 * @return the name of the parser (e.g. the device type)
	 */
	String getName();

	/**
	 * @return a description of the parser
	 */
	String getDescription();

	/**
	 * Parses a configuration text.
	 *
	 * @param text the text
	 * @return the top-level elements, with their children, texts and locations
	 * @throws ConfigurationException when the text cannot be read
	 */
	List<ConfigSection> parse(String text) throws ConfigurationException;

	/**
	 * @param removed a section or statement that was removed
	 * @return the command that removes it on the device
	 */
	String getRemoveCommand(ConfigSection removed);

	/**
	 * Checks a configuration.
	 *
	 * @param model the configuration
	 * @return the problems found
	 */
	List<ValidationResult> validate(ConfigurationModel model);
}
