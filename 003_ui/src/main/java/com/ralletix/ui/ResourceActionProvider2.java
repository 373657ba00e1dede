/*
 * Supplies help, open and delete actions for markers in a navigator. init creates them only for an
 * ICommonViewerWorkbenchSite, binding the open action to that site's page and giving delete the
 * shared delete icons and the workbench delete command id. fillContextMenu lets each action judge
 * the selection and adds only the enabled ones, help and open to the open group and delete to the
 * edit group. fillActionBars registers the global Open and Delete handlers when the first selected
 * element is a marker.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonMenuConstants;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public class ResourceActionProvider2
extends CommonActionProvider {
  
  private MarkerHelpAction helpAction;
  private OpenMarkerAction openAction;
  private DeleteMarkerAction deleteAction;
  
  private boolean initialized = false;


  @Override
  public void init(ICommonActionExtensionSite site) {
    if (site.getViewSite() instanceof ICommonViewerWorkbenchSite) {
      ICommonViewerWorkbenchSite viewSite =
          (ICommonViewerWorkbenchSite) site.getViewSite();

      // shared workbench images
      ISharedImages images =
          PlatformUI.getWorkbench().getSharedImages();

      // set up actions
      helpAction = new MarkerHelpAction();
      openAction = new OpenMarkerAction(viewSite.getPage());
      deleteAction = new DeleteMarkerAction();
      deleteAction.setDisabledImageDescriptor(images.getImageDescriptor(
          ISharedImages.IMG_TOOL_DELETE_DISABLED));
      deleteAction.setImageDescriptor(images.getImageDescriptor(
          ISharedImages.IMG_TOOL_DELETE));
      // The workbench delete command id links this action to the Delete key binding.
      deleteAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_DELETE);

      initialized  = true;
    }
  }

  @Override
  public void fillContextMenu(IMenuManager menu) {
    if (!initialized || getContext().getSelection().isEmpty())
      return;

    IStructuredSelection selection =
      (IStructuredSelection) getContext().getSelection();

    // Each action gets the selection before isEnabled is read, since its enablement is computed
    // from that selection.
    helpAction.selectionChanged(selection);
    if (helpAction.isEnabled())
      menu.appendToGroup(
          ICommonMenuConstants.GROUP_OPEN, helpAction);

    openAction.selectionChanged(selection);
    if (openAction.isEnabled())
      menu.appendToGroup(
          ICommonMenuConstants.GROUP_OPEN, openAction);

    deleteAction.selectionChanged(selection);
    if (deleteAction.isEnabled())
      menu.appendToGroup(
          ICommonMenuConstants.GROUP_EDIT, deleteAction);
  }

  @Override
  public void fillActionBars(IActionBars actionBars) {
    if (!initialized) return;
    
    IStructuredSelection ss = (IStructuredSelection)getContext().getSelection();

    if (ss.size() <= 0) return;

    Object selectedObject = ss.getFirstElement();
    // Only the first element decides; when it is not a marker, this call leaves the handlers
    // unchanged.
    if (selectedObject instanceof IMarker) {
      helpAction.selectionChanged(ss);
      // Open goes to help when the marker has a help context id and otherwise to opening the
      // marker's resource, so a marker with help is never opened by the Open command.
      if (helpAction.isEnabled())
        actionBars.setGlobalActionHandler(
            ICommonActionConstants.OPEN, helpAction);
      else {
        openAction.selectionChanged(ss);
        actionBars.setGlobalActionHandler(
            ICommonActionConstants.OPEN, openAction);
      }
      
      deleteAction.selectionChanged(ss);
      // Delete is registered even when the action is disabled for this selection; the action's own
      // enablement then applies.
      actionBars.setGlobalActionHandler(
          ActionFactory.DELETE.getId(), deleteAction);
    }
  }
}
