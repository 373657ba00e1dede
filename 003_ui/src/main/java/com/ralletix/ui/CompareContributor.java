package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;

/**
 * CompareContributor class plugs into the workbench site as an action provider
 * and adds Compare To content to the menus.
 */
public class CompareContributor extends WorkbenchSiteActionProvider
{
  private static final Logger logger = LoggerFactory.getLogger( CompareContributor.class );
  /**
   * Shared zero-length result, returned when loading a read-only input fails so the whole
   * selection is rejected.
   */
  private static final CompareSide[] EMPTY_INPUTS = new CompareSide[0];

  /**
   * Created lazily by getContribution and reused across menu rebuilds; disposed with this
   * provider.
   */
  private ContributionSet contribution = null;
  /**
   * Set once, by whichever comes first: setEditorInput or the first selected input that yields an
   * edit input. Later inputs never change it.
   */
  private EditRouterProxy deviceType;
  private String menuGroup = "additions";
  
  
  /**
   * Sets the menu group the Compare To menu is added to.
   */
  public void setMenuGroup( String menuChoice )
  {
    menuGroup = menuChoice;
  }
  
  /** 
   * Method rebuilds the current menu on demand.
   */
  @Override
  public void fillContextMenu( IMenuManager menu )
  {
    // Exit early when not initialized or there is no selection.
    
    if (isInitialized() == false )
      return;
    // An empty selection adds nothing, so the Compare To menu is left out rather than shown empty.
    if (getContext().getSelection().isEmpty())
      return;
    
    // The cast assumes the site always provides a structured selection.
    addCompareMenu( menu, (IStructuredSelection) getContext().getSelection() );
  }

  
  /**
   * Add an controlling menu manager called 'Compare To'.
   */
  protected void addCompareMenu( IMenuManager menu, IStructuredSelection selection )
  {
    // Nicer menu label than the group id.
    
    MenuManager compareMenu = new MenuManager( "C&ompare to",
        RalletixUi.getDefault().getImageRegistry().getDescriptor( "COMPARE" ),
        "group.compare-to" ); 
    
    // Items are added before the checks below, since an empty or disabled menu must not be shown.
    addContributionItems( compareMenu, selection );
    
    // Ensure 'Compare To' menu only shows when it has items and is enabled.
    
    if (compareMenu.getItems().length > 0 && compareMenu.isEnabled())
      menu.prependToGroup( this.menuGroup, compareMenu );
  }
  
  private void addContributionItems( IMenuManager menuManager, IStructuredSelection selection )
  {
    ContributionSet part;
    
    // Look for a selection that is acceptable for compare.
    
    if ((part = findContribution( selection )) != null )
    {
      List<IContributionItem> items = new ArrayList<IContributionItem>();
      
      part.addContributionItems( items );
      
      for (IContributionItem item : items)
        menuManager.add( item );
    }
  }

  /**
   * Add local pull-down menu and toolbar actions.
   */
  @Override
  public void fillActionBars( IActionBars actionBars )
  {
    ContributionSet part;

    // Unlike fillContextMenu, this does not test isInitialized or an empty selection; an empty
    // selection gives zero inputs and findContribution returns null.
    if ((part = findContribution((IStructuredSelection) getContext().getSelection())) != null )
      part.fillActionBars( actionBars );
  }
  
  /**
   * Sets up the device type and the contribution for the given editor.
   */
  public void setEditorInput( RalletixEditor configEditor )
  {
    // An already known device type wins; the editor's device type is only used when none is set
    // yet.
    if (deviceType == null)
      deviceType = EditRouterProxy.findRouterForType( configEditor.getEditInput().getDeviceType(), null );
    
    // Throws IllegalStateException if no device type could be found for the editor.
    getContribution().setContext( configEditor );
  }

  /**
   * Check whether the current selection includes inputs that we can compare.
   */
  private ContributionSet findContribution( IStructuredSelection selection )
  {
    // One input compares against something chosen later, two compare against each other; three or
    // more selected items produce no menu.
    CompareSide[] inputs;

    // There has to be at least one input to compare and no more than two.
    
    if ((inputs = getCompareInputs( selection )).length < 1 || inputs.length > 2 )
      return null;
    else if ((getContribution()) == null )
      return null;
    
    // Add the inputs to the contribution.
    
    contribution.addContributions( inputs );
    
    // The same contribution instance is returned every time; it accumulates the inputs of each
    // call.
    return contribution;
  }
  
  /**
   * Helper method returns a viable compare contribution.
   */
  private ContributionSet getContribution()
  {
    if (contribution == null )
    {
      // Without a device type there is no builder to create the adapter from, so this fails
      // instead of returning null.
      if (deviceType == null )
        throw new IllegalStateException( "Device type not known" );
      contribution = deviceType.createPartAdapter( getWorkbenchSite().getSite() );
    }
    return contribution;
  }
  
  /**
   * Examine the current selection to find the editor inputs.
   * @return A non-null array of zero or more inputs.
   */
  private CompareSide[] getCompareInputs( IStructuredSelection selection )
  {
    // Sized for the usual case of two compare sides.
    List<CompareSide> inputs = new ArrayList<CompareSide>( 2 );
    Object[] adaptables = selection.toArray();
    
    for (int index = 0; index < adaptables.length; index ++ )
    {
      CompareSide binding = null;
      EditInput editorObject = null;
      // Stays true unless a fresh read-only input had to be loaded below.
      boolean isEditable = true;
      
      // Use the selection directly if it already adapts to a compare input.
      
      binding = Adapters.getAdapter( adaptables[ index ], CompareSide.class );
      if (binding != null )
        editorObject = binding.getEditInput();
      else
      {
        // Get a live editor input if possible.  If we can't find one, we use
        // a freshly loaded input in readonly mode.
        
        CommitAwarePart part;
        if ((part = Adapters.getAdapter( adaptables[ index ], CommitAwarePart.class )) != null )
        {
          // Prefer the input already shared by the outline node's owner.
          
          if (part instanceof OutlineNode )
          {
            // The instanceof test also filters out a null owner input.
            EditInput temp = ((OutlineNode) part).getOwner().getContentState();
            
            if (temp instanceof EditInput )
              editorObject = temp;
          }
          
          RalletixEditor configEditor;
          
          // Falls back to the input of an open editor on the same router file, so the compare sees
          // its live, unsaved content.
          if (editorObject == null && (configEditor = ConfigEditorRegistry.getInstance().findActiveEditor( part.getRouterFile() )) != null )
            editorObject = configEditor.getEditInput();
          
          if (editorObject == null )
          {
            // No editor available.  Load a readonly input for the part.
            
            try 
            {
              // Last resort: a separately loaded input that is marked not editable so the compare
              // cannot write to it.
              editorObject = EditRouterProxy.getEditorInputFor( part, null, null );
              isEditable = false;
            }
            catch (Exception error )
            {
              RalletixUi.log( logger, LogLevel.DEBUG,
                  new UiException( UiMessage.COMPARE_EDIT_INPUT_FAILURE, error, ExceptionFormatter.format( error ) ) );
              
              // One item that fails to load rejects the whole selection, not just that item.
              return EMPTY_INPUTS;
            }
          }
          
          // Create a CompareSide using the part and editor input we just found.
          
          if (editorObject != null )
            binding = new CompareSide( null, editorObject, part );
        }
      }
      
      // The first input found decides the device type.
      
      if (editorObject != null && deviceType == null )
        deviceType = EditRouterProxy.findRouterForType( editorObject.getDeviceType(), null );
      
      // If we stumbled across any compare inputs we now have a CompareSide and we add it.
      
      if (binding != null )
      {
        // Only ever clears the flag; an adapted CompareSide keeps its own editable state.
        if (isEditable == false )
          binding.setEditable( false );
        
        inputs.add( binding );
      }
    }
    
    // Items that neither adapt to CompareSide nor to CommitAwarePart are skipped, so the array can
    // be shorter than the selection.
    return inputs.toArray( new CompareSide[ inputs.size() ] );
  }
  
  /**
   * Clean up any resources! 
   */
  @Override
  public void dispose()
  {
    // The contribution is only disposed if it was ever created.
    super.dispose();
    
    if (contribution != null )
      contribution.dispose();
  }
}
