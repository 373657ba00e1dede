package com.ralletix.ui;

import java.util.Comparator;

import org.eclipse.jface.text.Position;

/**
 * Compares two Positions, with a priority for their offsets
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PositionComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		// Both arguments must be Positions; any other type raises ClassCastException.
		return comparePositions((Position) o1, (Position) o2);
	}

	/**
	 * Compares two positions, with a priority for their offsets
	 * 
	 * @param p1
	 *            a Position
	 * @param p2
	 *            a Position
	 * @return the difference of the offsets if they differ, otherwise the
	 *         difference of the lengths
	 * @see {@link #compare(Object, Object)}
	 */
	public int comparePositions(Position p1, Position p2) {
		// Offset ascending first, then length ascending. For example, (offset 5, length 3) sorts
		// before (5, 7) and after (2, 10).
		if (p1.getOffset() != p2.getOffset()) {
			return p1.getOffset() - p2.getOffset();
		} else {
			return p1.getLength() - p2.getLength();
		}
	}

}
