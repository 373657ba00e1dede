package com.ralletix.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A change of a configuration text: the text between two points is replaced by a new text. The
 * points are in the text as it was before any of the edits of one change.
 */
public class TextEdit implements Comparable<TextEdit> {

	/**
	 * One end of an edit.
	 */
	public static class Point {

		private final ConfigurationLocation location;

		private final ConfigurationLocation start;

		private final ConfigSection section;

		/**
		 * @param location where the replaced text begins or ends (e.g. the start of a line)
		 * @param start    the start of the element's own text at that point
		 * @param section  the section the inserted text makes, or null
		 */
		public Point(ConfigurationLocation location, ConfigurationLocation start, ConfigSection section) {
			this.location = location;
			this.start = start;
			this.section = section;
		}

		/** @return where the replaced text begins or ends */
		public ConfigurationLocation getLocation() {
			return location;
		}

		/** @return the start of the element's own text at that point */
		public ConfigurationLocation getStart() {
			return start;
		}

		/** @return the section the inserted text makes, or null */
		public ConfigSection getSection() {
			return section;
		}
	}

	private final Object owner;

	private final Point start;

	private final Point end;

	private final String text;

	/**
	 * Creates an edit that deletes the text between the points.
	 *
	 * @param owner what made the edit; edits of one owner that touch are merged
	 * @param start the start
	 * @param end   the end
	 */
	public TextEdit(Object owner, Point start, Point end) {
		this(owner, start, end, ""); //$NON-NLS-1$
	}

	/**
	 * @param owner what made the edit; edits of one owner that touch are merged
	 * @param start the start
	 * @param end   the end
	 * @param text  the new text
	 */
	public TextEdit(Object owner, Point start, Point end, String text) {
		this.owner = owner;
		this.start = start;
		this.end = end;
		this.text = text;
	}

	/** @return what made the edit */
	public Object getOwner() {
		return owner;
	}

	/** @return the start */
	public Point getStart() {
		return start;
	}

	/** @return the end */
	public Point getEnd() {
		return end;
	}

	/**
	 * @param insertPoint where the text is put
	 * @return the text to put there
	 */
	public String getText(ConfigurationLocation insertPoint) {
		return text;
	}

	/**
	 * Orders edits by their start, then by their end.
	 */
	@Override
	public int compareTo(TextEdit other) {
		int result = LocationFactory.compare(start.getLocation(), other.start.getLocation()).sign();
		return result != 0 ? result : LocationFactory.compare(end.getLocation(), other.end.getLocation()).sign();
	}

	/**
	 * Applies edits to a text, the last first so that the locations of the others stay right.
	 *
	 * @param text  the text the edits were made for
	 * @param edits the edits
	 * @return the changed text
	 */
	public static String apply(String text, List<TextEdit> edits) {
		// The list is copied, so the caller's list keeps its order.
		List<TextEdit> sorted = new ArrayList<>(edits);
		Collections.sort(sorted);
		// Sorting and then reversing puts the edit with the latest start first. For equal starts,
		// the edit with the later end goes first.
		Collections.reverse(sorted);
		StringBuilder result = new StringBuilder(text);
		for (TextEdit edit : sorted) {
			// Offsets are computed in the text as edited so far. The start offset still holds
			// because every edit applied before this one starts no earlier.
			int from = offsetOf(result, edit.start.getLocation());
			int to = offsetOf(result, edit.end.getLocation());
			result.replace(from, to, edit.getText(edit.start.getLocation()));
		}
		return result.toString();
	}

	private static int offsetOf(CharSequence text, ConfigurationLocation location) {
		int offset = 0;
		for (int line = 1; line < location.getLine(); line++) {
			while (offset < text.length() && text.charAt(offset) != '\n') {
				offset++;
			}
			// A line below the last one maps to the end of the text.
			if (offset == text.length()) {
				return offset;
			}
			// Steps over the '\n' to the first character of the next line.
			offset++;
		}
		// The column is clamped only to the whole text, not to its line, so a column past the
		// line's end runs into the following lines.
		return Math.min(offset + location.getColumn() - 1, text.length());
	}

	@Override
	public String toString() {
		return LocationFactory.describe(start.getLocation()) + '-' + LocationFactory.describe(end.getLocation()) + ": " + text; //$NON-NLS-1$
	}
}
