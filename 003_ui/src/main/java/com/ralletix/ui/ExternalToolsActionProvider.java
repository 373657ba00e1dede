/*
 * Builds an External Tools submenu in the navigator context menu for the selected routers. init
 * keeps the workbench site and creates the configure action only when the site is an
 * ICommonViewerWorkbenchSite, and fillContextMenu does nothing until that has happened or when the
 * selection is empty. Each menu opening collects routers from the selection, taking the router
 * behind any CommitJobOutcome, then adds one TemplateRunAction per router-context template, sorted
 * by name, followed by a separator and the shared configure action, all under the additions group.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * Provides context menu actions on the Ralletix Navigator
 */
public class ExternalToolsActionProvider
extends CommonActionProvider {
  
  private ICommonViewerWorkbenchSite viewSite;
  /**
   * Set only by init when the site fits; it keeps fillContextMenu from using toolsAction while it
   * is still null.
   */
  private boolean initialized = false;
  private ConfigureExternalToolsAction toolsAction;
  
  
  @Override
  public void init(ICommonActionExtensionSite site) {
    if (site.getViewSite() instanceof ICommonViewerWorkbenchSite) {
      this.viewSite = (ICommonViewerWorkbenchSite) site.getViewSite();

      toolsAction = new ConfigureExternalToolsAction(this.viewSite.getWorkbenchWindow());

      initialized  = true;
    }
  }

  @Override
  public void fillContextMenu(IMenuManager menu) {
    if (!initialized || getContext().getSelection().isEmpty())
      return;

    IStructuredSelection selection =
      (IStructuredSelection) getContext().getSelection();
    
    Object[] selectedItems = selection.toArray();
    // Elements of other types are dropped, so this list can be empty for a non-empty selection;
    // the template actions are still added, with no targets.
    List<Router> selectedRouters = new ArrayList<Router>(selectedItems.length);
    for (int j = 0; j < selectedItems.length; j++) {
      if (selectedItems[j] instanceof Router)
        selectedRouters.add((Router)selectedItems[j]);
      if (selectedItems[j] instanceof CommitJobOutcome)
        selectedRouters.add( ((CommitJobOutcome)selectedItems[j]).getRouter());
    }
		
		{
			// A fresh submenu and fresh template actions are built on each opening, so the targets
			// always match the current selection, while toolsAction is reused.
			MenuManager externalToolsMenu = new MenuManager("&External Tools", "group.externaltools");
      addTemplateActions(externalToolsMenu, selectedRouters);
      externalToolsMenu.add(new Separator());
      externalToolsMenu.add(toolsAction);
			menu.appendToGroup("additions", externalToolsMenu);
		}
  }
  
  @SuppressWarnings("unchecked")
  private List<Router> getSelectedItems() {
    IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();

    Object[] selectedItems = selection.toArray();
    List<Router> selectedItemsCopy = new ArrayList<Router>(selectedItems.length);
    for (int j = 0; j < selectedItems.length; j++) {
      if (selectedItems[j] instanceof Router)
        selectedItemsCopy.add((Router)selectedItems[j]);
      if (selectedItems[j] instanceof CommitJobOutcome)
        selectedItemsCopy.add( ((CommitJobOutcome)selectedItems[j]).getRouter());
    }
    
    return selectedItemsCopy;
  }

  @SuppressWarnings("unchecked")
  private static void addTemplateActions(IMenuManager menu, List<Router> routers) {
    // The store's array is sorted in place by name through TemplateNameComparator; only templates
    // whose context type id is "router" get an action, and every action shares the same routers
    // list.
    Template[] allTemplates = RouterTemplates.getInstance().getTemplateStore().getTemplates();
    Arrays.sort(allTemplates, new TemplateNameComparator());
    for (Template t : allTemplates) {
      if (!"router".equals(t.getContextTypeId()))
        continue;

      TemplateRunAction action = new TemplateRunAction(t);
      action.setTargets(routers);
      menu.add(action);
    }
  }
}
