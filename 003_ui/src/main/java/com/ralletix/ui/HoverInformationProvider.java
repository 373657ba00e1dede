package com.ralletix.ui;

import org.eclipse.jface.internal.text.StickyHoverManager;
import org.eclipse.jface.text.AbstractHoverInformationControlManager;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Base for hover popups in navigator viewers: subclasses build the information control, this class
 * wires the hover manager.
 */
public abstract class HoverInformationProvider implements IInformationControlCreator {

	private final IWorkbenchPartSite site;
	private AbstractHoverInformationControlManager hoverManager;

	/**
	 * Implementor's constructor - create with appropriate site.
	 * <p>
	 * @param site site of the part using this provider
	 */
	protected HoverInformationProvider(final IWorkbenchPartSite site) {
		// Fails at construction so getSite() can promise never to return null.
		if (site == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing site");
		}
		this.site = site;
	}

	/**
	 * Returns the {@link org.eclipse.ui.IWorkbenchPartSite site} that contains
	 * the view, editor, popup etc. possibly requiring this provider for a hover
	 * event.
	 * <p>
	 * @return site associated with this provider - never <code>null</code>.
	 */
	public IWorkbenchPartSite getSite() {
		return site;
	}

	/**
	 * Installs this provider on <code>viewer</code> as a delegate that will
	 * manage hover event handling.
	 * <p>
	 * @param viewer viewer to install the hover manager on
	 */
	public void installOn(final CommonViewer viewer) {
		// The provider serves as both owner and control creator for the manager.
		hoverManager = new ViewerHoverManager(this, this, viewer);
		// Each call creates a new manager; the previous one is not uninstalled.
		hoverManager.install(viewer.getControl());

	}

	/**
	 * Enables sticky hover for the given text viewer, once this provider has
	 * been installed.
	 * <p>
	 * @param viewer text viewer to use for the sticky hover
	 */
	public void useStickyHover(final TextViewer viewer) {
		// Silently ignored before installOn() has run or without a text viewer.
		if (viewer != null && hoverManager != null) {
			hoverManager.getInternalAccessor().setInformationControlReplacer(new StickyHoverManager(viewer));
		}
	}

	@Override
	public abstract IInformationControl createInformationControl(Shell parent);

}
