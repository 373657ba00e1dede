/*
 * Reacts to label changes from the decorator manager. The owner recomputes its labels and images,
 * then refreshes the content viewer if one exists.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

/**
 * Class LabelListener implements {@link ILabelProviderListener}.
 *
 */
class LabelListener implements ILabelProviderListener {
	
	private RalletixCompareInput owner;

	LabelListener(RalletixCompareInput owner) {
		this.owner = owner;
	}

	@Override
	public void labelProviderChanged(LabelProviderChangedEvent event) {
		owner.logger.trace("labelProviderChanged()");
		owner.updateLabels();
		// The content viewer stays null until findContentViewer runs.
		if (owner.contentViewer != null) {
			owner.contentViewer.refresh();
		}
	}
}
