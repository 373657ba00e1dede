/*
 * Forwards each IWorkbenchPartSite method to the wrapped part site, while the general
 * IWorkbenchSite methods are handled by SiteWrapper through the same site object passed to its
 * constructor.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * A wrapper around a part site.
 */
public class PartSiteWrapper extends SiteWrapper implements IWorkbenchPartSite {

	/**
	 * Constructs a part site wrapper.
	 * 
	 * @param partSite the underlying part site to wrap
	 */
	public PartSiteWrapper(final IWorkbenchPartSite partSite) {
		// SiteWrapper's constructor throws on a null site before the check below runs; because it
		// uses getClass(), its message reads "PartSiteWrapper: missing site".
		super(partSite);
		if (partSite == null) {
			throw new NullPointerException(this.getClass().getSimpleName()

					+ ": missing partSite"

			);
		}
		// Kept here as well because SiteWrapper holds its own reference privately, so the
		// part-specific methods below cannot reach it.
		this.partSite = partSite;

	}

	@Override
	public String getId() {
		return partSite.getId();
	}

	@Override
	public String getPluginId() {
		return partSite.getPluginId();
	}

	@Override
	public String getRegisteredName() {
		return partSite.getRegisteredName();
	}

	@Override
	public void registerContextMenu(String menuId, MenuManager menuManager,
			ISelectionProvider selectionProvider) {
		partSite.registerContextMenu(menuId, menuManager, selectionProvider);
	}

	@Override
	public void registerContextMenu(MenuManager menuManager,
			ISelectionProvider selectionProvider) {
		partSite.registerContextMenu(menuManager, selectionProvider);
	}

	/**
	 * Passes the deprecated key binding service straight through; the annotations stop this
	 * override from raising deprecation warnings.
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	@Override
	public IKeyBindingService getKeyBindingService() {
		return partSite.getKeyBindingService();
	}

	@Override
	public IWorkbenchPart getPart() {
		return partSite.getPart();
	}

	/**
	 * The underlying part site to wrap.
	 */
	private final IWorkbenchPartSite partSite;

}
