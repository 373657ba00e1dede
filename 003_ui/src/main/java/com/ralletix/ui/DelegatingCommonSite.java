/*
 * Wraps an existing common viewer site and passes most calls straight to it. The shell comes from
 * a separate shell provider, and the selection provider is kept locally. Page, window, part, site,
 * action bars, context menu registration, id and adapters all come from the delegate, so only the
 * shell and the selection provider differ from it. The delegate's own selection provider is never
 * consulted.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * Makes changes to an existing site instance.
 *
 */
public class DelegatingCommonSite implements ICommonViewerWorkbenchSite {

	private final ICommonViewerWorkbenchSite delegate;

	private final IShellProvider shellProvider;

	/**
	 * Null until setSelectionProvider is called; setting it does not change the delegate.
	 */
	private ISelectionProvider selectionProvider;
	
	public DelegatingCommonSite(ICommonViewerWorkbenchSite delegate, IShellProvider shellProvider) {
		super();
		if (delegate == null)
			throw new NullPointerException(getClass().getSimpleName() + ": missing delegate");
		this.delegate = delegate;
		if (shellProvider == null)
			throw new NullPointerException(getClass().getSimpleName() + ": missing shellProvider");
		this.shellProvider = shellProvider;
	}

	@Override
	public IActionBars getActionBars() {
		return delegate.getActionBars();
	}

	@Override
	public IWorkbenchPage getPage() {
		return delegate.getPage();
	}

	@Override
	public IWorkbenchPart getPart() {
		return delegate.getPart();
	}

	@Override
	public IWorkbenchPartSite getSite() {
		return delegate.getSite();
	}

	@Override
	public IWorkbenchWindow getWorkbenchWindow() {
		return delegate.getWorkbenchWindow();
	}

	@Override
	public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider) {
		delegate.registerContextMenu(menuId, menuManager, selectionProvider);
	}

	@Override
	public String getId() {
		return delegate.getId();
	}
	
	@Override
	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}
	
	@Override
	public Shell getShell() {
		// The provider is asked on every call, so a change of shell on the provider shows up here.
		return shellProvider.getShell();
	}
	
	@Override
	public void setSelectionProvider(ISelectionProvider provider) {
		this.selectionProvider=provider;
	}

	@Override
	public Object getAdapter(Class adapter) {
		return delegate.getAdapter(adapter);
	}
}
