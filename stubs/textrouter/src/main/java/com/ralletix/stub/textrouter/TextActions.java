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
 * The configuration actions of a text router: of the project's compare actions, Compare to
 * Previous for a committed version and Compare to Commit History for the router's edited text.
 */
class TextActions extends ConfigurationActions {

	TextActions(IWorkbenchPartSite site) {
		super(site);
	}

	@Override
	protected List<ComparePointAction> getActionList() {
		List<ComparePointAction> actions = new ArrayList<ComparePointAction>();
		actions.add(createPreviousAction());
		actions.add(createHistoryAction());
		return actions;
	}
}
