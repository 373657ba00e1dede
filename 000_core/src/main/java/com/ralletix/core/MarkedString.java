package com.ralletix.core;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A text with marked ranges, built by appending plain and marked pieces; the ranges are the
 * places a label shows in another style (for example the typed words found in a command path).
 *
 * @param <T> the kind of value the text describes
 */
public class MarkedString<T> {

	private final StringBuilder text = new StringBuilder();

	private final SortedSet<TextRange> ranges = new TreeSet<>();

	/**
	 * @param piece text to append unmarked
	 */
	public void append(CharSequence piece) {
		text.append(piece);
	}

	/**
	 * @param piece text to append as a marked range
	 */
	public void appendMarked(CharSequence piece) {
		// Empty pieces add no range, so no zero-length range is ever kept.
		if (piece.length() > 0) {
			// The range starts at the current length: after append("ab"), appendMarked("cd")
			// records offset 2 with length 2.
			ranges.add(TextRange.of(text.length(), piece.length()));
			text.append(piece);
		}
	}

	/**
	 * @return the marked ranges, in text order
	 */
	public SortedSet<TextRange> getRanges() {
		return Collections.unmodifiableSortedSet(ranges);
	}

	/**
	 * @param range a range of this text
	 * @return the text in the range
	 */
	public String getText(TextRange range) {
		// The range must lie inside this text; a range from a longer text makes substring throw.
		return text.substring(range.getStart(), range.getEnd());
	}

	/**
	 * @return the length of the text
	 */
	public int length() {
		return text.length();
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
