/*
 * Shows the items of an ObservableModel in a structured viewer and refreshes the whole viewer
 * whenever the model reports a change. inputChanged moves the listener registration from the
 * previous model to the new one, and dispose removes it.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import com.ralletix.core.ModelListener;
import com.ralletix.core.ObservableModel;

/**
 * Content provider of collection-based models.
 * <p>
 * @param <V> type of element stored in model
 */
public class ModelContentProvider<V> implements ModelListener<V>, IStructuredContentProvider {

	private Viewer viewer;
	private ObservableModel<V> model;

	@SuppressWarnings("unchecked")
	@Override
	public Object[] getElements(final Object inputElement) {
		// The input must be an ObservableModel; any other object fails with a ClassCastException.
		final ObservableModel<V> model = (ObservableModel<V>) inputElement;
		return model.getItems().toArray();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		this.viewer = viewer;
		if (model != null) {
			model.removeListener(this);
		}
		model = (ObservableModel<V>) newInput;
		if (model != null) {
			model.addListener(this);
		}
	}

	@Override
	public void modelChanged(final ObservableModel<V> model, final V change) {
		// The change argument is not used; every notification refreshes all elements.
		if (viewer != null) {
			viewer.refresh();
		}
	}

	@Override
	public void dispose() {
		if (model != null) {
			model.removeListener(this);
		}
	}

}
