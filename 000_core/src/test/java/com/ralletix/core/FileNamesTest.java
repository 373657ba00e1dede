/*
 * Pins the behaviour of FileNames.sanitize, FileNames.getBaseName and WildcardMatcher.matches on
 * short sample names.
 */
package com.ralletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FileNamesTest {

	@Test
	public void sanitizeReplacesUnsafeCharacters() {
		// Space, slash and colon each become an underscore, turning "gw 1/a:b" into "gw_1_a_b".
		// The second case shows that hyphen, dot and underscore are kept.
		assertEquals("gw_1_a_b", FileNames.sanitize("gw 1/a:b")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("core-1.example_net", FileNames.sanitize("core-1.example_net")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void baseNameDropsLastExtension() {
		// Only the text after the last dot is dropped. A name without a dot comes back unchanged.
		assertEquals("edge.router", FileNames.getBaseName("edge.router.cfg")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("edge", FileNames.getBaseName("edge")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void wildcardsMatchWholeName() {
		// Matching covers the whole name. "*" may match empty text, as in ".router". A trailing
		// ".bak" fails, "?" needs exactly one character, and case must agree.
		assertTrue(WildcardMatcher.matches("*.router", "edge.router")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(WildcardMatcher.matches("*.router", ".router")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(WildcardMatcher.matches("*.router", "edge.router.bak")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(WildcardMatcher.matches("a*b?c", "axxbbyc")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(WildcardMatcher.matches("a?c", "ac")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(WildcardMatcher.matches("*.Router", "edge.router")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
