package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.DeleteResourceAction;
import org.eclipse.ui.actions.MoveResourceAction;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * Contributes duplicate, delete and move for Router selections, turning them into their workspace
 * resources.
 */
public class ResourceActionProvider extends CommonActionProvider {
	
    private ICommonViewerWorkbenchSite viewSite;
    /**
     * Stays false when the view site is not an ICommonViewerWorkbenchSite; the fills then do
     * nothing.
     */
    private boolean initialized = false;
	
	private DuplicateAction copyAction;
	private DeleteResourceAction deleteAction;
	private MoveResourceAction moveAction;
		
	public ResourceActionProvider() {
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
	    if (aSite.getViewSite() instanceof ICommonViewerWorkbenchSite) {
	      viewSite = (ICommonViewerWorkbenchSite)aSite.getViewSite();

	      // Get a reference to the shared images.
	      ISharedImages images = PlatformUI.getWorkbench().getSharedImages();

	      /**************** Create the Copy Action ****************/
	      copyAction = new DuplicateAction(viewSite.getWorkbenchWindow());
	      copyAction.setDisabledImageDescriptor
	        (images.getImageDescriptor(ISharedImages.
	          IMG_TOOL_COPY_DISABLED));
	      copyAction.setImageDescriptor
	        (images.getImageDescriptor(ISharedImages.
	          IMG_TOOL_COPY));

	      // Create the delete action.
	      deleteAction = new DeleteResourceAction(viewSite.getWorkbenchWindow());
	      deleteAction.setDisabledImageDescriptor
	           (images.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
	      deleteAction.setImageDescriptor
	         (images.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
	      // Matches the workbench delete command so key bindings reach this action.
	      deleteAction.setActionDefinitionId("org.eclipse.ui.edit.delete");

	      // Create the move action.
	      moveAction = new MoveResourceAction(viewSite.getWorkbenchWindow());

	      // Set only after all three actions exist, so the fill methods can use them without null
	      // checks.
	      initialized = true;
	    }
	  }
	    
	  /**
	   * Contribute the Resource menu contributions.
	   * @param aMenu the menu to contribute to.
	   */
	  @Override
	public void fillContextMenu(IMenuManager aMenu)
	  {
	    // We're initialized...
	    if (!initialized || getContext().getSelection().isEmpty())
	    {
	      // Empty selections are skipped; the cast below expects a structured selection.
	      return;
	    }

	    // Get the context menu selection
	    IStructuredSelection selection = 
	            (IStructuredSelection)getContext().getSelection();
	    
	    // Add the copy action to the menu
	    copyAction.selectionChanged(selection);
	    // Copy gets the raw tree selection, while delete and move get the mapped resources.
	    if (copyAction.isEnabled())
	    {
	       aMenu.appendToGroup("group.edit", copyAction);
	    }
	    
	    // Add the delete action to the menu
	    deleteAction.selectionChanged(getSelectedElements());
	    // DeleteResourceAction works on resources, so non-Router elements are dropped from what it
	    // sees.
	    if(deleteAction.isEnabled()) {
	    	aMenu.appendToGroup("group.edit", deleteAction);
	    }
	    	    
	    // Add the move action to the menu.
	    moveAction.selectionChanged(getSelectedElements());
	    // If no Router is selected the mapped selection is empty.
	    if(moveAction.isEnabled()) {
	    		aMenu.appendToGroup("group.edit", moveAction);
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
	    if (!initialized)
	    {
	      return;
	    }

	    // Get the context menu selection.
	    IStructuredSelection selection = 
	      (IStructuredSelection)getContext().getSelection();
	 
	    // Return immediately if the selected element is not a
	    // a Router.
	    if (selection.size() > 0 &&
	        selection.getFirstElement() instanceof Router)
	    {
	      // Hookup the delete action to the global Edit menu
	        deleteAction.selectionChanged(getSelectedElements());
	        // Only delete is bound globally; copy and move appear in the context menu only.
	        theActionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
	    }	    
	  }
	  
	
	  /**
	   * Builds a new selection holding the resource of each selected Router, in selection order;
	   * other elements are skipped, so the result may be empty.
	   */
	  private IStructuredSelection getSelectedElements() {
	        // Get the selected object(s) in the tree view.
		    IStructuredSelection selection = 
		      (IStructuredSelection)getContext().getSelection();
	        
	        // toArray gives a snapshot, so the loop does not depend on the live selection.
	        Object[] selectionArray = selection.toArray();
	        
	        // Collect the resource of each selected Router.
	        List<Object> list = new ArrayList<Object>(selectionArray.length);

	        for (int i=0; i<selectionArray.length; i++) {
	        	if (selectionArray[i] instanceof Router) {
		        	// Whatever getRouterResource returns, including null, is added as is.
		        	list.add(((Router)selectionArray[i]).getRouterResource());
	        	}
	        }
	        
	        // Create a new structured selection.
	        StructuredSelection newSelection = new StructuredSelection(list);
	        
	        return newSelection;
	  }
}
