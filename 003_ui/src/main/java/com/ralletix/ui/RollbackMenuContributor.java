/*
 * Context-menu provider that adds a "Rollback" submenu to the "group.rollback" group. For a single
 * selected commit it loads the commit's device router and offers two entries built from the same
 * commit operation: one rolls back the router and one rolls back the group. The group entry is
 * disabled when the commit cannot be rolled back. Any other selection gets a WrongRollbackToAction
 * entry instead.
 */
package com.ralletix.ui;

import com.ralletix.core.Commit;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Adds the rollback submenu to the context menu.
 */
public class RollbackMenuContributor extends NavigatorActionProvider {

	@Override
	protected void populateContextMenu(IMenuManager menuManager, IStructuredSelection selection) {
		super.populateContextMenu(menuManager, selection);
		IMenuManager rollbackMenu = new MenuManager("&Rollback",
				RalletixUi.getDefault().getImageRegistry().getDescriptor("UNDO_EDIT_IMAGE_ID"), "group.rollback");
		addRollbackItems(rollbackMenu, selection);
		// The submenu is appended only when it has items and is enabled; otherwise the context
		// menu is left unchanged.
		if (rollbackMenu.getItems().length > 0 && rollbackMenu.isEnabled())
			menuManager.appendToGroup("group.rollback", rollbackMenu);
	}
	
	private void addRollbackItems(IMenuManager rollbackMenu, IStructuredSelection selection ) {
		Object[] selected = selection.toArray();
		// Only a single selection gets the real entries, and its element is cast to Commit, so any
		// other type throws ClassCastException.
		if (selected.length == 1) {
			// only when a single commit is selected
			Commit rawCommit = (Commit) selected[0];
			final Router router = RouterFileUtils.loadRouter(rawCommit.getOwner().getDevice());
			CommitOperation single = EditRouterProxy.findRouterFor(router).describe(rawCommit);
			IAction rollbackRouter = new CommitAction(
					"CommitHistory.RollbackRouter.", this.getWorkbenchSite(), router, single, true);
			rollbackMenu.add(new ActionContributionItem(rollbackRouter));
			// rollback of the group
			Action inPlace = new CommitRollbackViewer("CommitHistory.RollbackGroup.", 
					this.getWorkbenchSite(), router, single, true);
			if (rawCommit.canRollback() == false)
				inPlace.setEnabled(false);
			rollbackMenu.add(new ActionContributionItem(inPlace));
		} else {
			// fall back action for any other selection
			IAction wrongRollback = new WrongRollbackToAction();
			rollbackMenu.add(new ActionContributionItem(wrongRollback));
		}
	}

}
