package com.ralletix.core;

/**
 * Listens to the changes of an {@link ObservableModel}.
 *
 * @param <V> the type of the model's items
 */
public interface ModelListener<V> {

	/**
	 * Called after the model changed.
	 *
	 * @param model the model that changed
	 * @param change the item that was added
	 */
	void modelChanged(ObservableModel<V> model, V change);
}
