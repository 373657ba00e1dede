package com.ralletix.core;

/**
 * Finds the {@link RouterType} of a device type string (the type a device editor declares).
 */
public final class RouterTypes {

	private static final String UNIX_TYPE = "unix"; //$NON-NLS-1$

	private RouterTypes() {
	}

	/**
	 * @param deviceType the device type, e.g. "unix"; case does not matter; null when none is
	 *            chosen yet
	 * @return {@link RouterType#HOST} for Unix hosts, {@link RouterType#ROUTER} for every other
	 *         type and for none
	 */
	public static RouterType forDeviceType(String deviceType) {
		// Called on the constant, so null gives ROUTER rather than a NullPointerException; "UNIX"
		// and "Unix" both give HOST.
		return UNIX_TYPE.equalsIgnoreCase(deviceType) ? RouterType.HOST : RouterType.ROUTER;
	}
}
