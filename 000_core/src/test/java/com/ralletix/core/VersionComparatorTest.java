/*
 * Checks that VersionComparator compares dot-separated parts as numbers, so 0.4.10 sorts after
 * 0.4.3, and that a missing part counts as 0, so 1.0 equals 1.0.0.
 */
package com.ralletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionComparatorTest {

	private final VersionComparator comparator = new VersionComparator();

	@Test
	public void ordersPartsNumerically() {
		assertTrue(comparator.compare("0.4.2", "0.4.3") < 0);
		assertTrue(comparator.compare("0.4.3", "0.4.10") < 0);
		assertTrue(comparator.compare("0.4.10", "0.4.3") > 0);
	}

	@Test
	public void missingPartCountsAsZero() {
		assertEquals(0, comparator.compare("1.0", "1.0.0"));
		assertTrue(comparator.compare("1.0", "1.0.1") < 0);
	}
}
