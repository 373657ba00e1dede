package com.ralletix.core;

/**
 * What a device sees of the connection manager of its router: it tells the manager which
 * configuration it found, and reports messages about the router (recorded and shown on the
 * router file) and their withdrawal.
 */
public interface RouterSource {

	/**
	 * @param connectedRouter the configuration found on the router
	 */
	void setConnectedRouter(ConfigurationParser connectedRouter);

	/**
	 * Records a message about the router.
	 *
	 * @param device the device reporting
	 * @param message the message
	 */
	void handleDeviceEvent(DeviceHandle device, DeviceMessage message);

	/**
	 * Clears the recorded message that the given one withdraws ({@link DeviceMessage#getRemoval()}).
	 *
	 * @param device the device reporting
	 * @param message the message withdrawn
	 */
	void handleDeviceUpdate(DeviceHandle device, DeviceMessage message);
}
