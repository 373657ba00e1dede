package com.ralletix.core;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Checks the addresses given for routers and hosts.
 */
public final class HostAddresses {

	private HostAddresses() {
	}

	/**
	 * Resolves an address: an IP address as it is, a host name through the name service.
	 *
	 * @param address the host name or IP address
	 * @return the address it resolves to
	 * @throws InvalidAddressException if the address is empty or does not resolve
	 */
	public static InetAddress verify(String address) {
		// A blank address is refused here. InetAddress.getByName would resolve an empty name to
		// the loopback address instead of failing.
		if (Strings.isEmpty(address) || address.trim().isEmpty()) {
			throw new InvalidAddressException(address, null);
		}
		try {
			return InetAddress.getByName(address.trim());
		} catch (UnknownHostException | SecurityException e) {
			throw new InvalidAddressException(address, e);
		}
	}
}
