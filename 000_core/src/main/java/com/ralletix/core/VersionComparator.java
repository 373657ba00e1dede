package com.ralletix.core;

import java.util.Comparator;

/**
 * Orders dotted version strings part by part, numerically where both parts are numbers
 * ("0.4.2" &lt; "0.4.3" &lt; "0.4.10"); a missing part counts as 0, and a part that is not a
 * number is compared as text.
 */
public class VersionComparator implements Comparator<String> {

	@Override
	public int compare(String left, String right) {
		String[] a = left.trim().split("[.]"); //$NON-NLS-1$
		String[] b = right.trim().split("[.]"); //$NON-NLS-1$
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// A missing part counts as "0", so "1.0" compares equal to "1".
			String x = i < a.length ? a[i] : "0"; //$NON-NLS-1$
			String y = i < b.length ? b[i] : "0"; //$NON-NLS-1$
			int result;
			if (x.matches("\\d+") && y.matches("\\d+")) { //$NON-NLS-1$ //$NON-NLS-2$
				// BigInteger compares parts of any length without overflow. Because "\\d+" accepts
				// digits only, a part with a sign is compared as text.
				result = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
			} else {
				// Text parts are compared by character code, so the comparison is case-sensitive.
				result = x.compareTo(y);
			}
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
}
