/*
 * Base for common viewer sites backed by a workbench part site. Part, site, id and context menu
 * registration come from that part site, and subclasses supply action bars from their more
 * specific site type.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

public abstract class PartCommonSite extends WorkbenchSiteBase {

	private final IWorkbenchPartSite partSite;
	
	protected PartCommonSite(IWorkbenchPartSite partSite) {
		super(partSite);
		
		// The base constructor rejects a null site first, so a null argument fails there with its
		// missing workbenchSite message.
		if (partSite == null)
			throw new NullPointerException(getClass().getSimpleName() + ": missing partSite");
		this.partSite = partSite;
	}

	@Override
	public IWorkbenchPart getPart() {
		return partSite.getPart();
	}

	@Override
	public IWorkbenchPartSite getSite() {
		return partSite;
	}

	@Override
	public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider) {
		// The part site registers the menu under the given menu id.
		partSite.registerContextMenu(menuId, menuManager, selectionProvider);
	}

	@Override
	public String getId() {
		return partSite.getId();
	}
}
