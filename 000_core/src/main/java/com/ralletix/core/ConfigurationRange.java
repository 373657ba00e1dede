package com.ralletix.core;

/**
 * A plain span of a configuration text between two locations.
 */
public class ConfigurationRange implements ConfigurationAction {

	private final ConfigurationLocation start;

	private final ConfigurationLocation end;

	/**
	 * @param start the location of the first character
	 * @param end   the location just after the last character
	 */
	public ConfigurationRange(ConfigurationLocation start, ConfigurationLocation end) {
		// Both ends are kept as given, with no check for null or for an end before the start.
		this.start = start;
		this.end = end;
	}

	@Override
	public ConfigurationLocation getStart() {
		return start;
	}

	@Override
	public ConfigurationLocation getEnd() {
		return end;
	}

	@Override
	public String toString() {
		// Gives the two described locations joined by a hyphen.
		return LocationFactory.describe(start) + '-' + LocationFactory.describe(end);
	}
}
