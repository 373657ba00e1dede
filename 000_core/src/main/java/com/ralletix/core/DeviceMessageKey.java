package com.ralletix.core;

/**
 * Identifies a kind of message a device reports about a router (see {@link DeviceMessage}); a
 * router holds at most one message per key, shown as one marker per id.
 */
public interface DeviceMessageKey {

	/**
	 * @return the id, stored in the marker of the message
	 */
	String getId();
}
