package com.ralletix.core;

import java.util.List;

/**
 * A list of items, most recent first, whose listeners hear of each item added.
 *
 * @param <V> the type of the items
 */
public interface ObservableModel<V> {

	/**
	 * @return the items, most recent first; the list cannot be modified
	 */
	List<V> getItems();

	/**
	 * Adds an item at the front, or moves it there when it is already held, and tells the
	 * listeners.
	 *
	 * @param item the item
	 */
	void add(V item);

	/**
	 * @param listener the listener to add
	 */
	void addListener(ModelListener<V> listener);

	/**
	 * @param listener the listener to remove
	 */
	void removeListener(ModelListener<V> listener);
}
