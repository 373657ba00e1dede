package com.ralletix.core;

/**
 * The connection settings that hold for all routers. The user interface copies them from its
 * preferences; the per router settings (address, ports, timeout) are read by
 * {@link ConnectionSpec}, with the preferences as defaults.
 */
public final class ConnectionSettings {

	/**
	 * How long closing a connection waits for the host to end the session, in milliseconds,
	 * before the connection is dropped.
	 */
	public static volatile int disconnectTimeoutMillis = 3000;

	/**
	 * The connection timeout used when neither the router nor the preferences give one, in
	 * milliseconds.
	 */
	static final int DEFAULT_CONNECTION_TIMEOUT_MILLIS = 5000;

	/**
	 * Holds only static settings and is never instantiated.
	 */
	private ConnectionSettings() {
	}

	/**
	 * @param key a preference name
	 * @param defaultValue the value if the preferences are not set up or hold none
	 * @return the preference, from the application's property set
	 */
	static String getPreference(String key, String defaultValue) {
		// The property set is null before the application is set up, and the default then stands.
		PropertySet preferences = App.getInstance().getPropertySet();
		return preferences == null ? defaultValue : preferences.getProperty(key, defaultValue);
	}

	/**
	 * @param key a preference name
	 * @param defaultValue the value if the preferences are not set up or hold none
	 * @return the preference, from the application's property set
	 */
	static int getIntPreference(String key, int defaultValue) {
		// Same fallback as getPreference, for integer values.
		PropertySet preferences = App.getInstance().getPropertySet();
		return preferences == null ? defaultValue : preferences.getIntProperty(key, defaultValue);
	}
}
