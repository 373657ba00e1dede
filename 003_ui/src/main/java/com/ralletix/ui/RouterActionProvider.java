/*
 * Contributes router configuration actions to a common navigator's context menu and action bars.
 * One ConfigureRouterAction is created when the site is set and serves as the default open or
 * configure entry. When that action is not in open mode, a "Configure Mode" submenu lists one
 * action for each configuration parser shared by every router in the selection. Both fill methods
 * do nothing until the provider is initialised.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

import com.ralletix.core.ConfigurationParser;

public class RouterActionProvider extends WorkbenchSiteActionProvider {
	
	/**
	 * Created in setWorkbenchSite only when the provider is initialised; the fill methods check
	 * isInitialized before they use it.
	 */
	private ConfigureRouterAction configureAction;
	
	@Override
	public void setWorkbenchSite(ICommonViewerWorkbenchSite workbenchSite) {
		super.setWorkbenchSite(workbenchSite);
		if (isInitialized()) {
			configureAction = new ConfigureRouterAction(workbenchSite.getPage(), null);
		}
	}
	
	public void fillContextMenu(IMenuManager menu) {
		if (!isInitialized() || getContext().getSelection().isEmpty()) {
			return;
		}
		final IStructuredSelection selection;
		
		final MenuManager customPropPages;
		selection = (IStructuredSelection)getContext().getSelection();
		// The selection is pushed to the action first, because updateSelection sets the values
		// that isEnabled and isOpen read.
		configureAction.selectionChanged(selection);
		if (configureAction.isEnabled()) {
			menu.appendToGroup("group.open", configureAction);
		}
		// In open mode an editor already exists or the part is not a router file, so configure
		// modes are not offered.
		if (!configureAction.isOpen()) {
			customPropPages = new MenuManager("Configure &Mode", "group.configure");
			addConfigureItems(customPropPages, selection);
			// An empty submenu is left out; for example, two routers that share no parser produce
			// no items.
			if (customPropPages.getItems().length > 0 && customPropPages.isEnabled()) {
				menu.appendToGroup("group.open", customPropPages);
			}
		}
		// The separator is always appended, whatever else was added, and closes the open group.
		menu.appendToGroup("group.open", new Separator());
	}
	
	public void fillActionBars(IActionBars actionBars) {
		if (!isInitialized()) {
			return;
		}
		IStructuredSelection selection;
		
		selection = ((IStructuredSelection) getContext().getSelection());
		// The OPEN handler is installed only when the first element adapts to CommitAwarePart;
		// otherwise the handler already set is left in place.
		if (selection.size() > 0 && Adapters.getAdapter(selection.getFirstElement(), CommitAwarePart.class) != null) {
			configureAction.selectionChanged(selection);
			actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN, configureAction);
		}
	}
	
	private void addConfigureItems(IMenuManager configureMode, IStructuredSelection selection) {
		Router router;
		List<ConfigurationParser> parsers;
		boolean first;
		
		parsers = new ArrayList<ConfigurationParser>();
		first = true;
		Object[] objects = selection.toArray();
		for (int i = 0; i < objects.length; ++i) {
			router = null;
			// Routers are used directly, while other elements are resolved through their router
			// file. Elements with no router are skipped and do not change the intersection.
			if (objects[i] instanceof Router) {
				router = (Router)objects[i];
			} else {
				CommitAwarePart adapter;
				if ((adapter = Adapters.getAdapter(objects[i], CommitAwarePart.class)) != null) {
					IFile f = adapter.getRouterFile();
					router = RouterManager.getOrDiscoverInstance().getRouterForFile(f);
				}
			}
			if (router != null) {
				EditRouterProxy proxy;
				List<ConfigurationParser> parsersForRouter;
				parsersForRouter = Arrays.asList((proxy = EditRouterProxy.findRouterFor(router)).findRouters(router, (IProgressMonitor) null));
				// The first router seeds the list in its own order, and later routers keep only
				// the shared parsers. For example, [A,B,C] followed by [C,A] leaves [A,C].
				if (first) {
					first = false;
					parsers.addAll(parsersForRouter);
				} else {
					parsers.retainAll(parsersForRouter);
				}
			}
		}
		/**
		 * Populate configure mode sub-menu in intersection order
		 */
		ConfigureRouterAction action;
		// Each mode action receives the selection right away, so its enablement and label match
		// the menu.
		for (Iterator<ConfigurationParser> iter = parsers.iterator(); iter.hasNext();) {
			(action = new ConfigureRouterAction(getWorkbenchSite().getPage(), iter.next())).selectionChanged(selection);
			configureMode.add(action);
		}
	}
}
