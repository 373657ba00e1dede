/*
 * Forwards compare configuration property changes to the owner's onPropertyChanged. That method is
 * empty unless a subclass overrides it.
 */
package com.ralletix.ui;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Class PropertyListener listens for compare configuration changes.
 *
 */
class PropertyListener implements IPropertyChangeListener {
	
	private RalletixCompareInput owner;

	PropertyListener(RalletixCompareInput owner) {
		this.owner = owner;
	}

	public void propertyChange(PropertyChangeEvent event) {
		this.owner.onPropertyChanged(event);
	}
}
