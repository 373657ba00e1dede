/*
 * Base for common viewer sites over a workbench site. Page, window, selection provider, shell and
 * adapters all pass through to that site, while subclasses supply part, site, id, action bars and
 * context menu registration. Setting a selection provider changes it on the wrapped site itself,
 * so every holder of that site sees the change.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public abstract class WorkbenchSiteBase implements ICommonViewerWorkbenchSite {

	private final IWorkbenchSite workbenchSite;
	
	public WorkbenchSiteBase(IWorkbenchSite workbenchSite) {
		super();
		// Runs before any subclass constructor checks, so a null site is rejected here first.
		if (workbenchSite == null)
			throw new NullPointerException(getClass().getSimpleName() + ": missing workbenchSite");
		this.workbenchSite = workbenchSite;
	}

	@Override
	public IWorkbenchPage getPage() {
		return workbenchSite.getPage();
	}

	@Override
	public IWorkbenchWindow getWorkbenchWindow() {
		return workbenchSite.getWorkbenchWindow();
	}
	
	@Override
	public ISelectionProvider getSelectionProvider() {
		return workbenchSite.getSelectionProvider();
	}
	
	@Override
	public Shell getShell() {
		return workbenchSite.getShell();
	}
	
	@Override
	public void setSelectionProvider(ISelectionProvider provider) {
		workbenchSite.setSelectionProvider(provider);
		
	}
	
	@Override
	public Object getAdapter(Class adapter) {
		return workbenchSite.getAdapter(adapter);
	}
}
