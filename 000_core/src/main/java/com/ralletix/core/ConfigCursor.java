package com.ralletix.core;

/**
 * One side's place in a walk over two models side by side: the item at this level (null when this
 * side has none), and the cursor of the level above it.
 *
 * @param <P> the type of the items
 */
public class ConfigCursor<P extends ConfigSection> {

	private final P item;

	private final ConfigCursor<P> outer;

	/**
	 * @param item  the item at this level, or null when this side has none
	 * @param outer the cursor of the level above, or null at the top
	 */
	public ConfigCursor(P item, ConfigCursor<P> outer) {
		this.item = item;
		this.outer = outer;
	}

	/** @return the item at this level, or null when this side has none */
	public P getItem() {
		return item;
	}

	/** @return the item at this level as a section (same as {@link #getItem()}) */
	public ConfigSection getSection() {
		return item;
	}

	/** @return true unless this is the top level */
	public boolean hasNext() {
		return outer != null;
	}

	/** @return the cursor of the level above, or null at the top */
	public ConfigCursor<P> descend() {
		// Moves toward the top, not the children. A walk builds each cursor on its parent's
		// cursor, so following this from a deep cursor ends at the cursor of the compared roots.
		return outer;
	}

	@Override
	public String toString() {
		return String.valueOf(item);
	}
}
