/*
 * Post-selection listener that passes each event to the binding's postSelectionChanged, which
 * updates the status line message.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionForwarder implements ISelectionChangedListener {

	private NavigatorViewerBinding controller;

	SelectionForwarder(NavigatorViewerBinding controller) {
		this.controller= controller;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		controller.postSelectionChanged(event);
	}

}
