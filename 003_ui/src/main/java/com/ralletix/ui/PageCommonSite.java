/*
 * Common viewer site for a page inside a part. Id and part are supplied by the caller, action bars
 * and context menu registration come from the page site, and the rest comes from the page site
 * through the base class. getSite returns a new wrapper around the part's site on each call, and
 * that wrapper takes its services from the page site.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.IPageSite;

@SuppressWarnings("deprecation")
public class PageCommonSite extends WorkbenchSiteBase {

	private final String id;
	/**
	 * Package-visible so SiteServiceProxy can look up services on it.
	 */
	final IPageSite pageSite;
	private final IWorkbenchPart part;
	
	public PageCommonSite(String id, IPageSite pageSite, IWorkbenchPart part) {
		super(pageSite);
		if (id == null)
			throw new NullPointerException(getClass().getSimpleName() + ": missing id");
		this.id = id;
		this.pageSite = pageSite;
		if (part == null)
			throw new NullPointerException(getClass().getSimpleName() + ": missing part");
		this.part = part;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public IActionBars getActionBars() {
		return pageSite.getActionBars();
	}

	@Override
	public IWorkbenchPart getPart() {
		return part;
	}

	@Override
	public IWorkbenchPartSite getSite() {
		return new SiteServiceProxy(this, part.getSite());
	}

	@Override
	public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider) {
		pageSite.registerContextMenu(menuId, menuManager, selectionProvider);
	}
}
