/*
 * Adds open and compare-to entries to a common-navigator context menu, and sets the global open
 * handler from the current selection. init keeps the view site and creates the open action only
 * when that site is a workbench site; until then both fill methods return at once. Every selected
 * Commit becomes a CompareSide, resolved through an EditRouter found from the first commit ever
 * seen. A selection that yields one or two sides gets a single cached ContributionSet, which
 * supplies the compare items and possibly a primary open action.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public class NavigatorActionProvider extends CommonActionProvider {

    private ICommonViewerWorkbenchSite workbenchSite = null;
    /**
     * Set only by init when the site type matches. Both fill methods check it, because openAction
     * and workbenchSite stay null otherwise.
     */
    private boolean initialized = false;
    
    /**
     * Created on the first selection that yields one or two sides and reused after that. Each
     * reuse adds the new contributions to it, and dispose releases it.
     */
    private ContributionSet actionGroup = null;
    
    public void init(ICommonActionExtensionSite site) {
        if (site.getViewSite() instanceof ICommonViewerWorkbenchSite) {
            workbenchSite = (ICommonViewerWorkbenchSite) site.getViewSite();
            // The open action is bound to the navigator's workbench page once, at this point.
            openAction = new OpenEditorAction(getWorkbenchSite().getPage());
            initialized = true;
        }
    }
    
    protected ICommonViewerWorkbenchSite getWorkbenchSite() {
        return workbenchSite;
    }

    public void fillContextMenu(IMenuManager menu) {
        if (!initialized || getContext().getSelection().isEmpty()) {
            return;
        }
        IStructuredSelection structuredSelection = (IStructuredSelection) getContext()
                .getSelection();
        populateContextMenu(menu, structuredSelection);
    }
    
    protected void populateContextMenu(IMenuManager menu, IStructuredSelection selection) {
        // The action is updated from the selection before isEnabled is checked, because its
        // enablement depends on what is selected.
        openAction.selectionChanged(selection);
        if (openAction.isEnabled()) {
            menu.insertAfter("group.open", openAction); //$NON-NLS-1$ 
        }
        MenuManager compareWithMenuManager = new MenuManager("C&ompare to", //$NON-NLS-1$
                RalletixUi.getDefault().getImageRegistry().getDescriptor("COMPARE"), "group.compare"); //$NON-NLS-1$ //$NON-NLS-2$
        fillCompareMenu(compareWithMenuManager, selection);
        // The submenu is appended to the compare group only when filling produced at least one
        // item and the manager reports itself enabled.
        if (compareWithMenuManager.getItems().length > 0 && compareWithMenuManager.isEnabled()) {
            menu.appendToGroup("group.compare", compareWithMenuManager); //$NON-NLS-1$
        }
    }
    
    
    public void fillActionBars(IActionBars actionBars) {
        if (!initialized) return;
        IStructuredSelection selection = ((IStructuredSelection)getContext().getSelection());
        ContributionSet contributionSet = findActionGroup(selection);
        // This local variable shadows the field, so this.openAction below refers to the provider's
        // own action. A primary action from the contribution set takes precedence; when there is
        // none, the provider's action is refreshed against the selection and becomes the OPEN
        // handler.
        IAction openAction = null;
        if (contributionSet != null) {
            contributionSet.fillActionBars(actionBars);
            openAction = contributionSet.getPrimaryAction();
        }
        if (openAction == null) {
            this.openAction.selectionChanged(selection);
            openAction = this.openAction;
        }
        actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN, openAction);
    }

    private OpenEditorAction openAction;
    /**
     * Looked up from the router of the first commit seen and then kept for the life of the
     * provider; every later commit is resolved through it.
     */
    private EditRouter menuFactory;

    private void fillCompareMenu(IMenuManager mm, IStructuredSelection selection) {
        ContributionSet groupMenu = findActionGroup(selection);
        if (groupMenu != null) {
            List<IContributionItem> items = new ArrayList<IContributionItem>();
            groupMenu.addContributionItems(items);
            for (IContributionItem item : items) {
                mm.add(item);
            }
        } else {
            // When no contribution set applies, a single WrongCompareToAction item is added
            // instead, so this method always leaves the submenu with at least one entry.
            WrongCompareToAction wrongAction = new WrongCompareToAction();
            mm.add(new ActionContributionItem(wrongAction));
        }
    }
    
    private ContributionSet findActionGroup(IStructuredSelection selection) {
        CompareSide[] contributions = createContributions(selection);
        // A comparison needs one or two sides, and an EditRouter must already be known. For
        // example, selecting two commits and a folder gives two sides and the cached set, while
        // three commits give null.
        if (contributions.length == 1 || contributions.length == 2) {
            if (menuFactory != null) {
                if (actionGroup == null) {
                    actionGroup = menuFactory.createPartAdapter(getWorkbenchSite().getSite());
                }
                actionGroup.addContributions(contributions);
                return actionGroup;
            }
        }
        return null;
    }

    private CompareSide[] createContributions(IStructuredSelection selection) {
        Object[] selectedObjects = selection.toArray();
        List<CompareSide> contributions = new ArrayList<CompareSide>(2);
        for (int i = 0; i < selectedObjects.length; i++) {
            Object object = selectedObjects[i];
            // Objects that are not Commits are skipped, so the array length counts only the
            // selected commits.
            if (object instanceof com.ralletix.core.Commit) {
                com.ralletix.core.Commit revision = (com.ralletix.core.Commit) object;
                com.ralletix.core.RouterInfo routerFile = revision.getOwner().getDevice();
                Router router = RouterFileUtils.loadRouter(routerFile);
                if (menuFactory == null) {
                    menuFactory = EditRouterProxy.findRouterFor(router);
                }
                // Each side carries only the input the EditRouter resolves for this commit; the
                // first constructor argument is null.
                CompareSide side = new CompareSide(null, menuFactory.resolveInput(revision));
                contributions.add(side);
            }
        }
        return contributions.toArray(new CompareSide[contributions.size()]);
    }

    public void dispose() {
        super.dispose();
        // The cached contribution set is disposed after the inherited cleanup, and only if one was
        // ever created.
        if (actionGroup != null) actionGroup.dispose();
    }

}
