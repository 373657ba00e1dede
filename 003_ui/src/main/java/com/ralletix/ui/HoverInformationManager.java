/*
 * Hover manager for a notification viewer: when a hover is computed, it shows the current
 * contribution's data, anchored to the bounds of the viewer's message link.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.AbstractHoverInformationControlManager;
import org.eclipse.jface.text.IInformationControlCreator;

class HoverInformationManager extends AbstractHoverInformationControlManager {

	private NotificationViewer owner;
	
	HoverInformationManager(NotificationViewer owner, IInformationControlCreator creator) {
		super(creator);
		this.owner = owner;
	}
	
	@Override
	protected void computeInformation() {
		setInformation(owner.currentContribution.getData(), owner.messageLink.getBounds());
	}
	
}
