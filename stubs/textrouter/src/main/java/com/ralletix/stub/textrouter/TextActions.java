/*
 * Stand-in for a device plug-in's configuration actions: the compare actions of the project.
 */
package com.ralletix.stub.textrouter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IWorkbenchPartSite;

import com.ralletix.ui.ComparePointAction;
import com.ralletix.ui.ConfigurationActions;

/**
 * The configuration actions of a text router: no actions of its own.
 */
class TextActions extends ConfigurationActions {

	TextActions(IWorkbenchPartSite site) {
		super(site);
	}

	@Override
	protected List<ComparePointAction> getActionList() {
		return new ArrayList<ComparePointAction>();
	}
}
