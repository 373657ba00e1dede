/*
 * Action bars whose parent is the navigator site's action bars but which return a separately
 * supplied tool bar manager instead of the parent's.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.SubActionBars;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public class CommitSubActionBars extends SubActionBars {
	
	private IToolBarManager toolBarManager;
	
	public CommitSubActionBars(ICommonViewerWorkbenchSite site, IToolBarManager toolBarManager) {
		// A null site gives null parent bars rather than failing in the constructor.
		super(site != null ? site.getActionBars() : null);
		this.toolBarManager = toolBarManager;
	}
	
	public IToolBarManager getToolBarManager(){
		return toolBarManager;
	}

}
