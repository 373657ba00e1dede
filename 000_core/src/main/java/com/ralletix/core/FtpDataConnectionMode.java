package com.ralletix.core;

/**
 * Who opens the data connection of an FTP transfer. Stored in the "ftpDataConnectionMode" router
 * property and preference by its property value name.
 */
public enum FtpDataConnectionMode implements Labeled {

	/** The server connects to a port the client listens on (PORT). */
	ACTIVE("active", "Active"), //$NON-NLS-1$ //$NON-NLS-2$

	/** The client connects to a port the server listens on (PASV). */
	PASSIVE("passive", "Passive"); //$NON-NLS-1$ //$NON-NLS-2$

	private final String propertyValueName;

	private final String displayName;

	FtpDataConnectionMode(String propertyValueName, String displayName) {
		this.propertyValueName = propertyValueName;
		this.displayName = displayName;
	}

	/**
	 * @return the value stored in properties and preferences
	 */
	public String getPropertyValueName() {
		return propertyValueName;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param name a stored value: the property value name (or the constant name), in any case
	 * @return the mode it names
	 * @throws IllegalArgumentException if the value names no mode
	 */
	public static FtpDataConnectionMode forName(String name) {
		for (FtpDataConnectionMode mode : values()) {
			// Matching the constant name as well lets both "active" and "ACTIVE" resolve. A null
			// name matches no mode and ends in the exception below.
			if (mode.propertyValueName.equalsIgnoreCase(name) || mode.name().equalsIgnoreCase(name)) {
				return mode;
			}
		}
		throw new IllegalArgumentException("No FTP data connection mode named " + name); //$NON-NLS-1$
	}
}
