package com.ralletix.core;

/**
 * The protocols of a router's command line connection. The names are stored in router
 * properties and preferences.
 */
public enum CliConnectionMethod implements ConnectionMethod {

	/** Secure shell. */
	SSH("SSH", "sshProperties", "sshPort", 22), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** Telnet, with the login and password prompts of the host. */
	TELNET("Telnet", "telnetProperties", "telnetPort", 23); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final String displayName;

	private final String helpSuffix;

	private final String portProperty;

	private final int defaultPort;

	/**
	 * Each method gives its display name, help suffix, the property name of its port and its
	 * default port; 22 and 23 are the standard SSH and Telnet ports.
	 */
	CliConnectionMethod(String displayName, String helpSuffix, String portProperty, int defaultPort) {
		this.displayName = displayName;
		this.helpSuffix = helpSuffix;
		this.portProperty = portProperty;
		this.defaultPort = defaultPort;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getHelpSuffix() {
		return helpSuffix;
	}

	@Override
	public String getPortProperty() {
		return portProperty;
	}

	@Override
	public int getDefaultPort() {
		return defaultPort;
	}
}
