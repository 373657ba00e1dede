package com.ralletix.core;

import java.util.List;

/**
 * A fixed location given by its line and column, and the ways to compare and build locations.
 */
public class LocationFactory implements ConfigurationLocation {

	/** The option asking a reference to fall back to the nearest element when its own is gone. */
	public static final ConfigurationOption FALLBACK_LOCATION = ConfigurationOption.FALLBACK;

	private final int line;

	private final int column;

	/**
	 * @param line   the 1-based line
	 * @param column the 1-based column
	 */
	public LocationFactory(int line, int column) {
		this.line = line;
		this.column = column;
	}

	@Override
	public int getLine() {
		return line;
	}

	@Override
	public int getColumn() {
		return column;
	}

	/**
	 * @param first  a location
	 * @param second another location
	 * @return {@link ConfigurationOption#BEFORE} when the first lies before the second,
	 *         {@link ConfigurationOption#AFTER} when after, {@link ConfigurationOption#OVERLAP} when
	 *         both are the same place
	 */
	public static ConfigurationOption compare(ConfigurationLocation first, ConfigurationLocation second) {
		// The line decides and the column only breaks ties, so (3,40) lies before (4,1).
		int result = first.getLine() != second.getLine()
			? Integer.compare(first.getLine(), second.getLine())
			: Integer.compare(first.getColumn(), second.getColumn());
		// OVERLAP here means only that both locations are the same place.
		return result < 0 ? ConfigurationOption.BEFORE : result > 0 ? ConfigurationOption.AFTER : ConfigurationOption.OVERLAP;
	}

	/**
	 * @param start       the start of an element
	 * @param insertPoint a place in or after that element
	 * @return the location on the line of the insert point at the element's column, so that text
	 *         put there keeps the element's indentation
	 */
	public static ConfigurationLocation combine(ConfigurationLocation start, ConfigurationLocation insertPoint) {
		// With a start at (5,9) and an insert point at (12,1), the result is (12,9).
		return new LocationFactory(insertPoint.getLine(), start.getColumn());
	}

	/**
	 * @param location a location
	 * @param element  an element
	 * @return where the location lies relative to the element: before its start, after its end, or over it
	 */
	public static ConfigurationOption create(ConfigurationLocation location, ConfigElement element) {
		// A location equal to the element's start or end counts as over the element and yields
		// OVERLAP.
		if (compare(location, element.getStart()) == ConfigurationOption.BEFORE) {
			return ConfigurationOption.BEFORE;
		}
		if (compare(location, element.getEnd()) == ConfigurationOption.AFTER) {
			return ConfigurationOption.AFTER;
		}
		return ConfigurationOption.OVERLAP;
	}

	/**
	 * @param position    a location
	 * @param startColumn the first column, counted from the location
	 * @param endColumn   the column after the last, counted from the location
	 * @return the span of the line of the location between the two columns
	 */
	public static ConfigurationRange create(ConfigurationLocation position, int startColumn, int endColumn) {
		// The columns are offsets added to the location's column: (7,4) with 2 and 6 gives (7,6)
		// to (7,10).
		return new ConfigurationRange(new LocationFactory(position.getLine(), position.getColumn() + startColumn),
			new LocationFactory(position.getLine(), position.getColumn() + endColumn));
	}

	/**
	 * @param elements elements in text order
	 * @param range    a span of text
	 * @param option   {@link ConfigurationOption#OVERLAP} to find the first element that does not end
	 *                 before the span; {@link ConfigurationOption#BEFORE} to count the elements that
	 *                 start before the span ends
	 * @return the index found
	 */
	public static int findIndex(List<? extends ConfigElement> elements, ConfigurationAction range, ConfigurationOption option) {
		// The scan relies on text order. An empty list gives 0, and when no element qualifies the
		// result is elements.size().
		int index = 0;
		if (option == ConfigurationOption.BEFORE) {
			while (index < elements.size() && compare(elements.get(index).getStart(), range.getEnd()) == ConfigurationOption.BEFORE) {
				index++;
			}
		} else {
			// Any option other than BEFORE behaves like OVERLAP. An element ending exactly at the
			// span's start is not skipped.
			while (index < elements.size() && compare(elements.get(index).getEnd(), range.getStart()) == ConfigurationOption.BEFORE) {
				index++;
			}
		}
		return index;
	}

	/**
	 * @param location a location, or null
	 * @return the text "(line,column)"
	 */
	public static String describe(ConfigurationLocation location) {
		return location == null ? "(?)" : "(" + location.getLine() + ',' + location.getColumn() + ')'; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only to another LocationFactory, not to other ConfigurationLocation kinds at the
		// same place.
		return obj instanceof LocationFactory && ((LocationFactory)obj).line == line && ((LocationFactory)obj).column == column;
	}

	@Override
	public int hashCode() {
		// For example, (2,5) hashes to 67.
		return line * 31 + column;
	}

	@Override
	public String toString() {
		return describe(this);
	}
}
