package com.ralletix.core;

/**
 * The ways of transferring files to and from a router. The names are stored in router properties
 * and preferences.
 */
public enum FileTransferMethod implements ConnectionMethod {

	/** SFTP, on the SSH port, with the SSH login. */
	SFTP("SFTP", "sshProperties", "sshPort", 22), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** FTP, with an active or passive data connection. */
	FTP("FTP", "ftpProperties", "ftpPort", 21), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * The file contents pass through the CLI connection itself (Base64 encoded), for routers that
	 * serve neither SFTP nor FTP.
	 */
	FTP_OVER_CLI("FTP over CLI", "ftpOverCli", null, 0); //$NON-NLS-1$ //$NON-NLS-2$

	private final String displayName;

	private final String helpSuffix;

	private final String portProperty;

	/**
	 * This is 0 for FTP_OVER_CLI, which has no port of its own and whose port property is null.
	 */
	private final int defaultPort;

	/**
	 * The constant names are stored in router properties and preferences, so renaming a constant
	 * orphans the stored values.
	 */
	FileTransferMethod(String displayName, String helpSuffix, String portProperty, int defaultPort) {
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
