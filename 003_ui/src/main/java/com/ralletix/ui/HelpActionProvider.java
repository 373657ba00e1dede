/*
 * Adds a Help entry to the navigator context menu when the first selected element adapts to
 * CoreErrorAdapter and yields a non-empty help context id. init creates the HelpAction only for an
 * ICommonViewerWorkbenchSite, and fillContextMenu returns early until then or on an empty
 * selection.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonMenuConstants;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * Provides help context menu actions.
 */
public class HelpActionProvider
extends CommonActionProvider {
  
  private HelpAction helpAction;
  
  private boolean initialized = false;


  @Override
  public void init(ICommonActionExtensionSite site) {
    if (site.getViewSite() instanceof ICommonViewerWorkbenchSite) {
      helpAction = new HelpAction();
      initialized  = true;
    }
  }

  @Override
  public void fillContextMenu(IMenuManager menu) {
    if (!initialized || getContext().getSelection().isEmpty())
      return;

    IStructuredSelection selection =
      (IStructuredSelection) getContext().getSelection();

    // Passing the selection recomputes isEnabled through HelpAction.updateSelection, so the entry
    // appears only when a help id was found.
    helpAction.selectionChanged(selection);
    if (helpAction.isEnabled())
      menu.appendToGroup(
          ICommonMenuConstants.GROUP_OPEN, helpAction);
  }
}
