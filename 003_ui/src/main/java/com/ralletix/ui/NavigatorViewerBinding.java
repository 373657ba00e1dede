/*
 * Connects a structured viewer to a navigator content service. bindViewer adds the visible filters
 * and a common sorter, creates the action service, and registers listeners for selection, double
 * click and post-selection. It also builds a context menu that is refilled for the current
 * selection each time it is shown. Filters, sorter, listeners and label provider are taken from
 * the viewer passed to bindViewer, while the context menu is attached to the viewer given to the
 * constructor and reads that viewer's selection. bindViewer must run before any menu or selection
 * handling, because it creates the action service those paths use.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.navigator.CommonViewerSorter;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonViewerSite;
import org.eclipse.ui.navigator.IDescriptionProvider;
import org.eclipse.ui.navigator.INavigatorContentService;
import org.eclipse.ui.navigator.INavigatorFilterService;
import org.eclipse.ui.navigator.NavigatorActionService;

public class NavigatorViewerBinding implements IDoubleClickListener, ISelectionChangedListener {

	/**
	 * Viewer given at construction; the context menu is built on its control, and fillContextMenu
	 * reads its selection.
	 */
	final StructuredViewer viewer;
	private final INavigatorContentService contentService;
	private final ICommonViewerSite site;
	/**
	 * Created in bindViewer, before the listeners and context menu that call into it are
	 * registered.
	 */
	NavigatorActionService actionService;
	/**
	 * May be null; in that case bindViewer registers no selection, double-click or post-selection
	 * listeners.
	 */
	private IActionBars actionBars;
	private IDescriptionProvider descriptionProvider;
	private ILabelProvider labelProvider;
	/**
	 * When false, a double click skips the global open action and goes to
	 * handleDoubleClickDefault.
	 */
	private boolean doubleClickOpens= true;
	
	/**
	 * Creates a new instance using configuration from the specified
	 * <code>contentExtensionId</code>.
	 * 
	 * @param viewer The configurable viewer
	 * @param contentExtensionId The extension ID from which to build the viewer
	 * @param site The containing part's site
	 * @param actionBars The actionBars
	 */
	public NavigatorViewerBinding(StructuredViewer viewer, String contentExtensionId, ICommonViewerSite site, IActionBars actionBars) {
		// The content service is built from the extension id and the same viewer that this binding
		// wraps.
		this(viewer, new NavigatorContentService(contentExtensionId, viewer), site, actionBars);
	}

	/**
	 * @param textViewer The configurable viewer
	 * @param contentService The content service
	 * @param site The containing part's site
	 * @param actionBars The actionBars
	 */
	protected NavigatorViewerBinding(StructuredViewer textViewer, INavigatorContentService contentService, ICommonViewerSite site, IActionBars actionBars) {
		super();
		if (textViewer == null)
			throw new NullPointerException(getClass().getSimpleName() + ": missing structuredViewer");
		viewer = textViewer;
		if (contentService == null)
			throw new NullPointerException(getClass().getSimpleName() + ": missing navigatorContentService");
		this.contentService = contentService;
		if (site == null)
			throw new NullPointerException(getClass().getSimpleName() + ": missing site");
		this.site = site;
		// actionBars is the only argument that may be null.
		this.actionBars = actionBars;
	}

	public boolean getDoubleClickOpens() {
		return doubleClickOpens;
	}
	
	public void setDoubleClickOpens(boolean doubleClickOpens) {
		this.doubleClickOpens = doubleClickOpens;
	}
	
	public void bindViewer(final StructuredViewer structuredViewerCopy) {
		NavigatorViewerBinding me = this;
		INavigatorFilterService filterService = contentService.getFilterService();
		ViewerFilter[] visibleFilters = filterService.getVisibleFilters(true);
		for (int i = 0; i < visibleFilters.length; i++) {
			structuredViewerCopy.addFilter(visibleFilters[i]);
		}
		structuredViewerCopy.setSorter(new CommonViewerSorter());

		// Must come before the listener and menu setup below, because both reach this service.
		actionService = new NavigatorActionService(site, structuredViewerCopy, contentService);

		if (actionBars != null) {
			structuredViewerCopy.addSelectionChangedListener(this);
			structuredViewerCopy.addDoubleClickListener(this);
			structuredViewerCopy.addPostSelectionChangedListener(new SelectionForwarder(this));
		}

		this.descriptionProvider = contentService.createCommonDescriptionProvider();
		// The viewer's label provider must implement ILabelProvider, or this cast throws
		// ClassCastException; postSelectionChanged uses it for the status line image.
		this.labelProvider = ((ILabelProvider) structuredViewerCopy.getLabelProvider());

		MenuManager menuManager = new MenuManager(me.contentService.getViewerDescriptor().getPopupMenuId());
		// The menu is emptied before each showing, so fillContextMenu rebuilds it for the current
		// selection every time.
		menuManager.setRemoveAllWhenShown(true);

		menuManager.addMenuListener(new ContextMenuListener(me));

		Menu menu = menuManager.createContextMenu(me.viewer.getControl());

		me.viewer.getControl().setMenu(menu);

		me.actionService.prepareMenuForPlatformContributions(menuManager, me.viewer, false);
	}

	private void addVisibleFilters(final StructuredViewer structuredViewerCopy) {
		INavigatorFilterService filterService = contentService.getFilterService();
		ViewerFilter[] visibleFilters = filterService.getVisibleFilters(true);
		for (int i = 0; i < visibleFilters.length; i++) {
			structuredViewerCopy.addFilter(visibleFilters[i]);
		}
	}
	
	private void initContextMenu() {
		MenuManager menuManager = new MenuManager(contentService.getViewerDescriptor().getPopupMenuId());
		menuManager.setRemoveAllWhenShown(true);

		menuManager.addMenuListener(new ContextMenuListener(this));

		Menu menu = menuManager.createContextMenu(viewer.getControl());

		viewer.getControl().setMenu(menu);

		actionService.prepareMenuForPlatformContributions(menuManager, viewer, false);
	}

	/**
	 * Called through ContextMenuListener. It sets the action context to the viewer's current
	 * selection before the service fills the menu, so the contributed actions see that selection.
	 */
	void fillContextMenu(IMenuManager menuManager) {
		ISelection selection = viewer.getSelection();
		actionService.setContext(new ActionContext(selection));
		actionService.fillContextMenu(menuManager);

	}

	/**
	 * Only structured selections are handled: each change replaces the action context and refills
	 * the action bars.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		if (event.getSelection() instanceof IStructuredSelection && actionBars != null) {
			IStructuredSelection selection= (IStructuredSelection) event.getSelection();
			actionService.setContext(new ActionContext(selection));
			actionService.fillActionBars(actionBars);
		}
	}
	
	/**
	 * Reached through SelectionForwarder. It shows the selection's description in the status line,
	 * with the image of the first selected element; an empty or non-structured selection gets no
	 * image but still gets a description.
	 */
	public void postSelectionChanged(SelectionChangedEvent event) {
		if (actionBars != null && descriptionProvider != null) {
			ISelection selection= event.getSelection();
			Image image= null;
			if (selection != null && !selection.isEmpty() && (selection instanceof IStructuredSelection))
				image= labelProvider.getImage(((IStructuredSelection) selection).getFirstElement());
			actionBars.getStatusLineManager().setMessage(image, descriptionProvider.getDescription(selection));
		}
	}
	
	/**
	 * Runs the OPEN global action handler when double-click opening is on and the action bars
	 * provide one; otherwise it falls back to handleDoubleClickDefault.
	 */
	public void doubleClick(DoubleClickEvent event) {
		IAction openAction = null;
		if (actionBars != null && doubleClickOpens) {
			openAction= actionBars.getGlobalActionHandler(ICommonActionConstants.OPEN);
		}
		if (openAction != null) {
			openAction.run();
		} else {
			handleDoubleClickDefault(event);
		}
	}

	/**
	 * Hook for subclasses, called when no open action was run.
	 */
	protected void handleDoubleClickDefault(DoubleClickEvent event) {
		// nothing by default
	}
}
