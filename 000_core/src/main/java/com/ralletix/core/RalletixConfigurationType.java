package com.ralletix.core;

/**
 * A type of configuration a device has (e.g. its running configuration), with the parser that
 * reads it. A type is also a {@link ConflictRule}: a comparison of two configurations of a router
 * is restricted by their types.
 */
public class RalletixConfigurationType implements ConflictRule {

	private final String displayName;

	private final String toolTipText;

	private final boolean validationEnabled;

	private final ConfigurationParser parser;

	/**
	 * @param displayName       the name shown
	 * @param toolTipText       the tool tip shown
	 * @param validationEnabled true when configurations of this type are checked
	 * @param parser            the parser of the device type
	 */
	public RalletixConfigurationType(String displayName, String toolTipText, boolean validationEnabled, ConfigurationParser parser) {
		this.displayName = displayName;
		this.toolTipText = toolTipText;
		this.validationEnabled = validationEnabled;
		this.parser = parser;
	}

	/** @return the name shown */
	public String getDisplayName() {
		return displayName;
	}

	/** @return the tool tip shown */
	public String getToolTipText() {
		return toolTipText;
	}

	/** @return true when configurations of this type are checked */
	public boolean isValidationEnabled() {
		return validationEnabled;
	}

	/** @return true when the program can read configurations of this type: it has their parser */
	public boolean isSupported() {
		// A null parser is the only thing that makes a type unsupported.
		return parser != null;
	}

	/** @return the parser of the device type */
	public ConfigurationParser getParser() {
		return parser;
	}

	/**
	 * Parses a configuration of this type, and checks it when validation is on.
	 *
	 * @param resourcePath the workspace path of the configuration file, or null
	 * @param text         the configuration text
	 * @return the model
	 * @throws ConfigurationException when the text cannot be read
	 */
	public ConfigurationModel createModel(String resourcePath, String text) throws ConfigurationException {
		// The parser goes to the model as it is, with no check of isSupported here.
		ConfigurationModel model = new ConfigurationModel(resourcePath, parser);
		// The text is set before validate, so validation checks this text. With validation off,
		// the model comes back unchecked.
		model.setText(text);
		if (validationEnabled) {
			model.validate();
		}
		return model;
	}

	@Override
	public String toString() {
		// The display name is what the type shows as wherever toString is used.
		return displayName;
	}
}
