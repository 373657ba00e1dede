package com.ralletix.core;

/**
 * A parameter of a command, with the summary of what it takes.
 */
public class CommandParameter {

	/**
	 * Label and summary are kept as given; neither is checked for null.
	 */
	private final String label;

	private final String summary;

	/**
	 * @param label   the label of the parameter, e.g. "&lt;address&gt;"
	 * @param summary what the parameter takes
	 */
	public CommandParameter(String label, String summary) {
		this.label = label;
		this.summary = summary;
	}

	/** @return the label of the parameter */
	public String getLabel() {
		return label;
	}

	/** @return what the parameter takes */
	public String getSummary() {
		return summary;
	}
}
