/*
 * Hands each menu-about-to-show notification to the navigator binding, which refills the menu from
 * its action service.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

class ContextMenuListener implements IMenuListener {

	private NavigatorViewerBinding controller;

	ContextMenuListener(NavigatorViewerBinding controller) {
		this.controller= controller;
	}

	public void menuAboutToShow(IMenuManager menu) {
		controller.fillContextMenu(menu);
	}

}
