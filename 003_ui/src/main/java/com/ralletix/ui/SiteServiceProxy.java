/*
 * Part site wrapper that answers service lookups from the owning page's site instead of the
 * wrapped part site.
 */
package com.ralletix.ui;

import org.eclipse.ui.IWorkbenchPartSite;

@SuppressWarnings("deprecation") 
class SiteServiceProxy extends PartSiteWrapper {

	private PageCommonSite owner;
	
	SiteServiceProxy(PageCommonSite owner, IWorkbenchPartSite delegate) {
		super(delegate);
		this.owner = owner;
	}

	@Override
	public Object getService(Class key) {
		return owner.pageSite.getService(key);
	}
}
