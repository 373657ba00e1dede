/*
 * Adds a Collapse All push button for a CommonViewer to a view toolbar. The constructor builds the
 * command contribution item and activates a CollapseAllHandler for the collapseAll command through
 * the handler service. fillActionBars then places the item on the toolbar, and dispose releases
 * the handler. Both constructor arguments must be non-null, because createActions reads them at
 * once.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.handlers.CollapseAllHandler;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.services.IServiceLocator;

public class CollapseAllGroup extends ActionGroup {

    private final CommonViewer commonViewer;

    private final IServiceLocator serviceLocator;

    /**
     * Set in createActions; fillActionBars skips the toolbar add while it is null.
     */
    private IContributionItem collapseAllItem;

    private CollapseAllHandler collapseAllHandler;

    public CollapseAllGroup(CommonViewer commonViewer, IServiceLocator serviceLocator) {
    	super();
        // Fails early with a message naming the class, rather than failing later inside
        // createActions.
        if (commonViewer == null) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing commonViewer"); //$NON-NLS-1$
        }
        this.commonViewer = commonViewer;
        if (serviceLocator == null) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing serviceLocator"); //$NON-NLS-1$
        }
        this.serviceLocator = serviceLocator;

        // Runs only after both fields are set, since it reads serviceLocator and commonViewer.
        createActions();
    }

    private void createActions() {
        ImageDescriptor collapseAllDescriptor = getIconDescriptor("elcl16/collapseall.gif"); //$NON-NLS-1$
        // The command id also serves as the item id, one descriptor serves as both the enabled and
        // the disabled image, there is no hover image, and the label and tooltip are both Collapse
        // All.
        CommandContributionItemParameter collapseAllParameter = new CommandContributionItemParameter(
            serviceLocator, "org.eclipse.ui.navigate.collapseAll", //$NON-NLS-1$
            "org.eclipse.ui.navigate.collapseAll", null, collapseAllDescriptor, collapseAllDescriptor, null, //$NON-NLS-1$
            "Collapse All", null, "Collapse All", //$NON-NLS-1$ //$NON-NLS-2$
            CommandContributionItem.STYLE_PUSH, null, false);
        collapseAllItem = new CommandContributionItem(collapseAllParameter);

        IHandlerService handlerService = (IHandlerService) serviceLocator.getService(IHandlerService.class);
        collapseAllHandler = new CollapseAllHandler(commonViewer);
        // Activating the handler under the same command id is what lets the toolbar item collapse
        // commonViewer.
        handlerService.activateHandler("org.eclipse.ui.navigate.collapseAll", collapseAllHandler); //$NON-NLS-1$
    }

    @Override
	public void fillActionBars(IActionBars actionBars) {
        super.fillActionBars(actionBars);
        IToolBarManager actionBarsToolbarManager = actionBars.getToolBarManager();
        if (collapseAllItem != null) {
            actionBarsToolbarManager.add(collapseAllItem);
        }
    }

    protected final ImageDescriptor getIconDescriptor(String relativePath) {
        // Resolves against the org.eclipse.ui.navigator plug-in, so elcl16/collapseall.gif becomes
        // icons/full/elcl16/collapseall.gif.
        return AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.ui.navigator", "icons/full/" //$NON-NLS-1$ //$NON-NLS-2$
            + relativePath);
    }

    @Override
	public void dispose() {
		super.dispose();
		if (collapseAllHandler != null) {
			collapseAllHandler.dispose();
		}
	}
}
