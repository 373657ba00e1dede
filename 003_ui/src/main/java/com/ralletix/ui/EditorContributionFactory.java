/*
 * Builds menu contributions for an editor from a ContributionSet, which is created by the router
 * proxy found for the path of the compare point's edit input. The constructor fills that set once.
 * createContributionItems copies the set's items into the contribution root and then fills the
 * editor site's action bars. dispose releases the set.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.menus.AbstractContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

public class EditorContributionFactory extends AbstractContributionFactory {
	
	private final IEditorSite editorSite;
	
	private final ContributionSet itemProvider;
	
	private boolean enabled = true;
	
	public EditorContributionFactory(CompareSide comparePoint, IEditorSite aSite,
			String loc, String ns) {
		
		super(loc, ns);

		// The final field is assigned inside the test, so a null site fails at once with a named
		// message before any router lookup runs.
		if ((editorSite = aSite) == null) {
			throw new NullPointerException(
					getClass().getSimpleName() + ": missing site");
		}

		if (comparePoint == null) {
			throw new NullPointerException(getClass().getSimpleName()
					+ ": missing comparePoint");
		}

		final EditRouterProxy adapterFactory =
		        EditRouterProxy.findRouterForType(comparePoint.getEditInput().getPath(), null);
		
		itemProvider = adapterFactory.createPartAdapter(aSite);
		itemProvider.addContributions(comparePoint);
	}

	@Override
	public void createContributionItems(IServiceLocator serviceLocator,
			IContributionRoot ir) {
		final List<IContributionItem> list = new ArrayList<>();

		itemProvider.addContributionItems(list);

		// enabled is read here, when the items are created, so setEnabled only affects items
		// created afterwards. Only action items are wrapped in DisabledAction; other kinds of item
		// pass through unchanged.
		for (int i = 0; i < list.size(); i++) {
			IContributionItem item = list.get(i);
			if ( ! enabled &&
				    item instanceof ActionContributionItem) {
				final IAction a = ((ActionContributionItem) item).getAction();
				item = new ActionContributionItem(new DisabledAction(a));
			}
			
			ir.addContributionItem(item, null);
		}
		
		itemProvider.fillActionBars(editorSite.getActionBars());
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	
	public void dispose() {
	    itemProvider.dispose();
	}
}
