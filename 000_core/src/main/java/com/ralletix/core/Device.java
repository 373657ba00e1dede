package com.ralletix.core;

/**
 * A device the program manages (a router or a Unix host), as far as the core needs to know it:
 * its name and the device type that selects its device editor.
 *
 * @param <T> the type implementing it
 */
public interface Device<T> extends DisplayNameProvider {

	/**
	 * @return the name of the device
	 */
	String getName();

	/**
	 * @return the device type (e.g. "unix"), which selects the device editor; null when not known
	 *         yet
	 */
	String getDeviceType();

	/**
	 * @return the name shown to the user: the device's name
	 */
	@Override
	default String getDisplayName() {
		return getName();
	}

	/**
	 * @return the name of the kind of device ({@link RouterType#getTypeLabel()}), e.g. "Host"
	 */
	default String getTypeLabel() {
		// The label is looked up again on each call, so it follows the current device type, which
		// may still be null.
		return RouterTypes.forDeviceType(getDeviceType()).getTypeLabel();
	}
}
