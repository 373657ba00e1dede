package com.ralletix.ui;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The action provider for the Edit menu.
 */
public class EditActionProvider extends CommonActionProvider {

  /**
   * Set only when init receives an ICommonViewerWorkbenchSite; other sites leave this null and
   * initialized false.
   */
  private ICommonViewerWorkbenchSite viewSite;
  /**
   * Guards every fill method; while false no action objects exist, so fills must return before
   * touching them.
   */
  private boolean initialized = false;
    
  private CopyAction copyAction;
  private PasteAction pasteAction;
  private DeleteConfigurationAction deleteAction;

  public EditActionProvider() {
    super();
  }
    
  /**
   * Initialize this action provider.
   *
   * @param aSite contains the menu and viewer for which this provider will
   * contribute actions.
   */
  @Override
public void init(ICommonActionExtensionSite aSite)
  {
    // Other view sites are ignored entirely, which leaves the provider inert rather than failing.
    if (aSite.getViewSite() instanceof ICommonViewerWorkbenchSite) {
      viewSite = (ICommonViewerWorkbenchSite)aSite.getViewSite();

      // Get a reference to the shared images.
      ISharedImages images = PlatformUI.getWorkbench().getSharedImages();

      /**************** Create the Copy Action ****************/
      copyAction = new CopyAction(viewSite.getShell());
      // Both enabled and disabled images are set so the toolbar shows a greyed icon while the
      // action is disabled.
      copyAction.setDisabledImageDescriptor
        (images.getImageDescriptor(ISharedImages.
          IMG_TOOL_COPY_DISABLED));
      copyAction.setImageDescriptor
        (images.getImageDescriptor(ISharedImages.
          IMG_TOOL_COPY));

      // The global action definition id for copy.
      copyAction.setActionDefinitionId
        ("org.eclipse.ui.edit.copy");

      // By default, paste is enabled.
      boolean enablePaste = true;
    
      // If the selection is part of an editor...
      if (viewSite.getPart() instanceof ITextEditor) {
        // If the selection is part of an editor, then only enable
        // paste if the editor is editable.
        enablePaste = ((ITextEditor)viewSite.getPart()).isEditable();
      }
    
      // If paste is enabled...
      if (enablePaste) {
        /**************** Create the Paste Action ****************/
        pasteAction = new PasteAction(viewSite.getShell());
        pasteAction.setDisabledImageDescriptor
          (images.getImageDescriptor(ISharedImages.
            IMG_TOOL_PASTE_DISABLED));
        pasteAction.setImageDescriptor
          (images.getImageDescriptor(ISharedImages.
            IMG_TOOL_PASTE));

        // The global action definition id for paste.
        pasteAction.setActionDefinitionId
          ("org.eclipse.ui.edit.paste");

        /**************** Create the Delete Action ****************/
        deleteAction = new DeleteConfigurationAction();
        deleteAction.setDisabledImageDescriptor
          (images.getImageDescriptor(ISharedImages.
            IMG_TOOL_DELETE_DISABLED));
        deleteAction.setImageDescriptor
          (images.getImageDescriptor(ISharedImages.
            IMG_TOOL_DELETE));

        // The global action definition id for delete.
        deleteAction.setActionDefinitionId
          ("org.eclipse.ui.edit.delete");
      }

      // Set last, so a fill method never sees a half-built set of actions.
      initialized = true;
    }
  }
    
  /**
   * Contribute the Edit menu contributions.
   * @param aMenu the menu to contribute to.
   */
  @Override
public void fillContextMenu(IMenuManager aMenu)
  {
    // We're initialized...
    if (!initialized || getContext().getSelection().isEmpty())
    {
      // An empty selection contributes nothing, which also keeps the cast below from running on an
      // empty context.
      return;
    }

    // Get the context menu selection
    IStructuredSelection selection = 
      (IStructuredSelection)getContext().getSelection();
    
    // We have a selection...
    boolean enableCutDelete = false;
    // Always true here, since the empty case returned above; kept as a second guard.
    if (!selection.isEmpty())
    {
      // Enable cut and delete for configuration files only (not nodes).
      enableCutDelete = isNodeSelection(selection);
    }
    
    // Add the copy action to the menu
    if (!enableCutDelete)
    {
      // The action must see the current selection before isEnabled reflects it.
      copyAction.selectionChanged(selection);
      if (copyAction.isEnabled())
      {
        // Appending needs a "group.edit" group in the menu already.
        aMenu.appendToGroup("group.edit", copyAction);
      }
    }
    
    // Paste and delete are created only when the part was editable at init time, so either may be
    // null.
    if (pasteAction != null)
    {
      // Add the paste action to the menu
      pasteAction.selectionChanged(selection);
      if (pasteAction.isEnabled())
      {
        aMenu.appendToGroup("group.edit", pasteAction);
      }
    }
    
    // A RouterResource as first element suppresses delete, as it does copy; paste is still
    // offered.
    if (!enableCutDelete && deleteAction != null)
    {
      // Add the delete action to the menu
      deleteAction.selectionChanged(selection);
      if (deleteAction.isEnabled())
      {
        aMenu.appendToGroup("group.edit", deleteAction);
      }
    }
  }

    
  /**
   * There is an active editor, so contribute the actions to the main menu
   * in the "Edit" location.
   *
   * @param theActionBars is the parent menu/toolbar items
   */
  @Override
public void fillActionBars (IActionBars theActionBars)
  {
    // An uninitialized provider leaves the global handlers untouched.
    if (!initialized)
    {
      return;
    }

    // Get the context menu selection.
    IStructuredSelection selection = 
      (IStructuredSelection)getContext().getSelection();
 
    // Return immediately if the selected element is not a
    // CommitAwarePart.
    if (selection.size() > 0 &&
        selection.getFirstElement() instanceof CommitAwarePart)
    {
      
      // Despite the name, true means copy and delete are withheld.
      boolean enableCutDelete = false;
      
      // Copy and delete are left out when a node is selected.
      if (isNodeSelection(selection))
      {
        enableCutDelete = true;
      }
      
      // When handlers are skipped, any handler set earlier for copy stays on the action bars.
      if (!enableCutDelete)
      {
        copyAction.selectionChanged(selection);
        
        // Hookup the  copy action to the global Edit menu
        theActionBars.setGlobalActionHandler
          (ActionFactory.COPY.getId(), copyAction);
      }
      
      // If the paste action exists...
      if (pasteAction != null)
      {
        pasteAction.selectionChanged(selection);
        
        // Hookup the paste action to the global Edit menu
        theActionBars.setGlobalActionHandler
          (ActionFactory.PASTE.getId(), pasteAction);
      }
      
      // Hookup the delete action to the global Edit menu
      if (!enableCutDelete && deleteAction != null)
      {
        deleteAction.selectionChanged(selection);
        // Registering under the workbench DELETE id routes the global Edit > Delete to this
        // action.
        theActionBars.setGlobalActionHandler
          (ActionFactory.DELETE.getId(), deleteAction);
      }
    }
  }

  
  /**
   * Return true if the selection are Router nodes; otherwise, return
   * false.
   * @param aSelection - the selection to test.
   * @return true if the selection are Router nodes; otherwise, return
   * false.
   */
  private static boolean isNodeSelection(IStructuredSelection aSelection)
  {
    // Only the first element is tested; a mixed selection is classed by whatever comes first.
    Object firstSelection = aSelection.getFirstElement();

    // Return true if the selection is a node.
    return (firstSelection instanceof RouterResource);
  }
}
