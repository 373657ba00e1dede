package com.ralletix.core;

/**
 * Told what {@link ConfigurationModel#compare} finds while it walks two models side by side. Each
 * call gets the cursors of both sides, whose item is null on a side that lacks it.
 *
 * @param <P> the type of the items
 */
public interface DiffVisitor<P extends ConfigSection> {

	/**
	 * @param leftLoc  the left cursor
	 * @param left     the item only the left side has
	 * @param rightLoc the right cursor (its item is null)
	 */
	void onLeftOnly(ConfigCursor<? extends P> leftLoc, P left, ConfigCursor<? extends P> rightLoc);

	/**
	 * @param leftLoc  the left cursor (its item is null)
	 * @param rightLoc the right cursor
	 * @param right    the item only the right side has
	 */
	void onRightOnly(ConfigCursor<? extends P> leftLoc, ConfigCursor<? extends P> rightLoc, P right);

	/**
	 * Two statements with the same name but another text.
	 *
	 * @param leftLoc  the left cursor
	 * @param left     the left item
	 * @param rightLoc the right cursor
	 * @param right    the right item
	 */
	void markPairChanged(ConfigCursor<? extends P> leftLoc, P left, ConfigCursor<? extends P> rightLoc, P right);

	/**
	 * Two sections with the same text whose contents differ.
	 *
	 * @param leftLoc  the left cursor
	 * @param left     the left item
	 * @param rightLoc the right cursor
	 * @param right    the right item
	 * @return true when the contents need not be walked
	 */
	boolean markContentChanged(ConfigCursor<? extends P> leftLoc, P left, ConfigCursor<? extends P> rightLoc, P right);

	/**
	 * Two items with the same text, a section on one side and a statement on the other.
	 *
	 * @param leftLoc  the left cursor
	 * @param left     the left item
	 * @param rightLoc the right cursor
	 * @param right    the right item
	 */
	void onMismatch(ConfigCursor<? extends P> leftLoc, P left, ConfigCursor<? extends P> rightLoc, P right);

	/**
	 * The compare of the two items is over; anything kept on them can go.
	 *
	 * @param left  the left item
	 * @param right the right item
	 */
	void releaseItems(P left, P right);
}
