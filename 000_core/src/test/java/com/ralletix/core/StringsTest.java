/*
 * Pins down the Strings helpers: join with prefix, separators, suffix and empty text; line
 * splitting with optional trimming; one-line display text; comparing values by text; whitespace
 * checks; and marking typed words within a label.
 */
package com.ralletix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class StringsTest {

	@Test
	public void joinsWithLastSeparator() {
		// The arguments, as used here, are values, prefix, separator, last separator, suffix and
		// the text for an empty list. " and " goes only before the last value, and with a null
		// last separator the plain separator is used throughout.
		assertEquals("a, b and c", Strings.join(Arrays.asList("a", "b", "c"), null, ", ", " and ", null, null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		assertEquals("a, b", Strings.join(Arrays.asList("a", "b"), null, ", ", null, null, null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void prefixAndSuffixOnlyAroundValues() {
		// Prefix and suffix appear only around values. An empty list gives "", or the empty-list
		// text "-" when one is given.
		assertEquals(" (x,y)", Strings.join(Arrays.asList("x", "y"), " (", ",", null, ")", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		assertEquals("", Strings.join(Collections.emptyList(), " (", ",", null, ")", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("-", Strings.join(Collections.emptyList(), null, ",", null, null, "-")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void joinsCharArraysAsText() {
		// Char arrays are joined as their text.
		assertEquals("an the", Strings.join(Arrays.asList("an".toCharArray(), "the".toCharArray()), null, " ", " ", null, "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	@Test
	public void splitsIntoLines() {
		// Lines break at both \r\n and \n. Without trimming, blank lines and leading spaces are
		// kept. With true, lines are trimmed and blank ones dropped, so whitespace-only input
		// yields no lines.
		assertArrayEquals(new String[] { "a", "", " b" }, Strings.split("a\r\n\n b", false)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertArrayEquals(new String[] { "a", "b" }, Strings.split("a\r\n\n b ", true)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(0, Strings.split(" \n\t", true).length); //$NON-NLS-1$
	}

	@Test
	public void displayTextIsOneLine() {
		// Runs of spaces, line breaks and tabs each become a single space.
		assertEquals("first second third", Strings.toDisplayText("first  \r\n second\tthird")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void comparesValuesByText() {
		// Values are compared by their text, so "true" equals Boolean.TRUE. Null equals only null.
		assertTrue(Strings.valueEquals("true", Boolean.TRUE)); //$NON-NLS-1$
		assertFalse(Strings.valueEquals("3", null)); //$NON-NLS-1$
		assertTrue(Strings.valueEquals(null, null));
	}

	@Test
	public void whitespaceTest() {
		assertTrue(Strings.isWhitespace(" \t\n")); //$NON-NLS-1$
		// The empty string counts as whitespace.
		assertTrue(Strings.isWhitespace("")); //$NON-NLS-1$
		assertFalse(Strings.isWhitespace(" x ")); //$NON-NLS-1$
	}

	@Test
	public void marksTypedWordsInALabel() {
		MarkedString<String> marked = new MarkedString<>();
		// Typed words are found ignoring case: "INT" marks "int" in "interface" and "eth" marks
		// the start of "eth0". The marked string holds "interface eth0", and a pattern that
		// matches nothing leaves it empty.
		Strings.markMatches("interface eth0 mtu 1500", "* INT eth", marked); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("interface eth0", marked.toString()); //$NON-NLS-1$
		assertEquals("[int, eth]", marked.getRanges().stream().map(marked::getText).collect(java.util.stream.Collectors.toList()).toString()); //$NON-NLS-1$

		MarkedString<String> missing = new MarkedString<>();
		Strings.markMatches("interface eth0", "vlan", missing); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", missing.toString()); //$NON-NLS-1$
	}
}
