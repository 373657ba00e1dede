package com.ralletix.core;

/**
 * A span of a text given by offsets: its start and its end (exclusive). Spans order by their start,
 * then by their end.
 */
public final class TextRange implements Comparable<TextRange> {

	private final int start;

	private final int end;

	private TextRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	/**
	 * @param offset the start
	 * @param length the length
	 * @return the span
	 */
	public static TextRange of(int offset, int length) {
		// The end is exclusive: of(4, 3) covers offsets 4, 5 and 6, and its end is 7.
		return new TextRange(offset, offset + length);
	}

	/** @return the start */
	public int getStart() {
		return start;
	}

	/** @return the end (exclusive) */
	public int getEnd() {
		return end;
	}

	@Override
	public int compareTo(TextRange other) {
		return start != other.start ? Integer.compare(start, other.start) : Integer.compare(end, other.end);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality agrees with compareTo, since both use start and end. Ranges that are equal also
		// share a hashCode.
		return obj instanceof TextRange && compareTo((TextRange)obj) == 0;
	}

	@Override
	public int hashCode() {
		return start * 31 + end;
	}

	@Override
	public String toString() {
		return "[" + start + ',' + end + ')'; //$NON-NLS-1$
	}
}
