package com.ralletix.core;

/**
 * A device type's own way onto its routers' command line: the device editor supplies it
 * ({@code EditRouter.getDeviceType()}), and it is used where the connection method needs the
 * device's own login handling (Telnet), while SSH goes through {@link DefaultCliMethod}.
 */
public interface DeviceType extends CliConnector {
}
