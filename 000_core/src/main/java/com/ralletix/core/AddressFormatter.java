package com.ralletix.core;

import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Formats IP addresses for messages: IPv4 in dotted form, IPv6 in the short form of RFC 5952
 * (lower case, the longest run of zero groups as "::").
 */
public final class AddressFormatter {

	private AddressFormatter() {
	}

	/**
	 * @param address the address
	 * @return the address as text, without host name
	 */
	public static String formatAddress(InetAddress address) {
		if (!(address instanceof Inet6Address)) {
			return address.getHostAddress();
		}
		byte[] bytes = address.getAddress();
		int[] groups = new int[8];
		for (int i = 0; i < 8; i++) {
			groups[i] = ((bytes[2 * i] & 0xff) << 8) | (bytes[2 * i + 1] & 0xff);
		}
		int bestStart = -1;
		// Starting at 1 means only runs of two or more zero groups become "::"; a single zero
		// group is written as 0.
		int bestLength = 1;
		for (int i = 0; i < 8; i++) {
			int length = 0;
			while (i + length < 8 && groups[i + length] == 0) {
				length++;
			}
			// Strictly greater keeps the first of equal runs, e.g. 1:0:0:2:3:0:0:4 becomes
			// 1::2:3:0:0:4.
			if (length > bestLength) {
				bestStart = i;
				bestLength = length;
			}
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			if (i == bestStart) {
				text.append("::"); //$NON-NLS-1$
				i += bestLength - 1;
				continue;
			}
			if (text.length() > 0 && text.charAt(text.length() - 1) != ':') {
				text.append(':');
			}
			text.append(Integer.toHexString(groups[i]));
		}
		return text.toString();
	}
}
