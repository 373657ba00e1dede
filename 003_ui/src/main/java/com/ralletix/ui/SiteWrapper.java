package com.ralletix.ui;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * A wrapper around a site.
 */
public class SiteWrapper implements IWorkbenchSite {

	/**
	 * Constructs a site wrapper.
	 * 
	 * @param site the underlying site to wrap
	 */
	public SiteWrapper(final IWorkbenchSite site) {
		// Every method forwards to this site, so a null here would fail later on each call instead
		// of at construction.
		if (site == null) {
			throw new NullPointerException(this.getClass().getSimpleName()

					+ ": missing site"

			);
		}
		this.site = site;

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// Pure delegation: the wrapper adds no behaviour, so subclasses override only what they
		// need to change.
		return site.getAdapter(adapter);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.IServiceLocator#getService(java.lang.Class)
	 */
	public Object getService(Class api) {
		return site.getService(api);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.IServiceLocator#hasService(java.lang.Class)
	 */
	public boolean hasService(Class api) {
		return site.hasService(api);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.IWorkbenchSite#getPage()
	 */
	public IWorkbenchPage getPage() {
		return site.getPage();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.IWorkbenchSite#getSelectionProvider()
	 */
	public ISelectionProvider getSelectionProvider() {
		return site.getSelectionProvider();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.IWorkbenchSite#getShell()
	 */
	public Shell getShell() {
		return site.getShell();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.IWorkbenchSite#getWorkbenchWindow()
	 */
	public IWorkbenchWindow getWorkbenchWindow() {
		return site.getWorkbenchWindow();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.IWorkbenchSite#setSelectionProvider(org.eclipse.jface.viewers.ISelectionProvider)
	 */
	public void setSelectionProvider(ISelectionProvider provider) {
		site.setSelectionProvider(provider);
	}

	/**
	 * The underlying site to wrap.
	 */
	private final IWorkbenchSite site;

}
