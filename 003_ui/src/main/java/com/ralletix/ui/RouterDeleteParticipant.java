package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.DeleteParticipant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

/**
 * RouterDeleteParticipant class handles the delete files, folder and projects event.
 * 
 * This includes 
 * <ol>
 * <li>Deleting password elements of the routers from the secure storage.</li>
 * <li>Deleting entries from the search index if we index files.</li>
 * <li>Drop the shared in-memory copy of live edit content.</li>
 * </ol>
 */
public class RouterDeleteParticipant extends DeleteParticipant
{
  private static final Logger logger = LoggerFactory.getLogger( RouterDeleteParticipant.class );

  private final List<IResource> resources;
  private final RouterRefactoring refactoring;

  public RouterDeleteParticipant()
  {
    resources = new ArrayList<IResource>();
    refactoring = new RouterRefactoring();
  }
  
  @Override
  public String getName()
  {
    return "Router delete";
  }
  
  @Override
  public RefactoringStatus checkConditions( IProgressMonitor pm, CheckConditionsContext context )
  {
    // Warns, without blocking, about open routers with unsaved edits that the delete would
    // discard.
    return refactoring.checkUnsavedChanges( resources );
  }
  
  @Override
  public Change createChange( IProgressMonitor pm ) throws CoreException
  {
    ArrayList<Change> changes = new ArrayList<Change>();
    
    // Collects editor-close, password-delete, outline-drop and index-removal changes for every
    // collected resource.
    refactoring.addDeleteChanges( resources, changes, pm );
      
    return refactoring.combineChanges( changes );
  }
  
  @Override
  protected boolean initialize( Object element )
  {
    if (element instanceof IResource == false )
    {
      return false;
    }
    
    resources.clear();
    
    try 
    {
      // A failed traversal is only logged; a partial list means some passwords or index entries
      // may remain.
      resources.addAll( new ResourceCollector().collect((IResource) element) );
    }
    catch (CoreException error )
    {
      RalletixUi.log( logger, LogLevel.ERROR, error );
    }
    
    // Returning true keeps the participant in the refactoring even when nothing was collected.
    return true;  // Advise the parent to continue.
  }
}
