package com.ralletix.core;

/**
 * The settings of the core. A setting is read from the system property of its key when that is
 * set and not empty (the user interface publishes some preferences this way, and a launch may set
 * others with <code>-D</code>), otherwise from the application's property set
 * ({@link App#getPropertySet()}), otherwise the default is used.
 */
public final class CoreConfiguration {

	/** Key of the NOC mode setting. */
	public static final String NOC_MODE = "ralletix.nocMode"; //$NON-NLS-1$

	private static final CoreConfiguration INSTANCE = new CoreConfiguration();

	private CoreConfiguration() {
	}

	/**
	 * @return the configuration
	 */
	public static CoreConfiguration getInstance() {
		return INSTANCE;
	}

	/**
	 * @param key the key
	 * @param defaultValue the value when the setting is not set
	 * @return the value
	 */
	public String getProperty(String key, String defaultValue) {
		String value = System.getProperty(key);
		// An empty system property counts as unset and falls through to the property set.
		if (Strings.isNotEmpty(value)) {
			return value.trim();
		}
		PropertySet set = App.getInstance().getPropertySet();
		// Only a system property value is trimmed; the property set's value is returned as stored.
		return set != null ? set.getProperty(key, defaultValue) : defaultValue;
	}

	/**
	 * @param key the key
	 * @param defaultValue the value when the setting is not set
	 * @return the value
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue) {
		String value = System.getProperty(key);
		if (Strings.isNotEmpty(value)) {
			// Any text other than "true" in any case gives false, e.g. "yes"; the default is not
			// used then.
			return Boolean.parseBoolean(value.trim());
		}
		PropertySet set = App.getInstance().getPropertySet();
		return set != null ? set.getBooleanProperty(key, defaultValue) : defaultValue;
	}

	/**
	 * @param key the key
	 * @param defaultValue the value when the setting is not set or not a number
	 * @return the value
	 */
	public int getIntProperty(String key, int defaultValue) {
		String value = System.getProperty(key);
		if (Strings.isNotEmpty(value)) {
			try {
				// A non-numeric system property gives the default and skips the property set.
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		PropertySet set = App.getInstance().getPropertySet();
		return set != null ? set.getIntProperty(key, defaultValue) : defaultValue;
	}

	/**
	 * @return <code>true</code> in NOC mode, where commits of the shared NOC account are shown as
	 *         the NOC's
	 */
	public boolean isNocMode() {
		return getBooleanProperty(NOC_MODE, false);
	}
}
