/*
 * Takes part in renaming a file, folder or project so that router passwords and search index
 * entries follow the new name. initialize records the renamed resource and collects the router
 * resources and files below it. checkConditions warns about dirty router editors among them.
 * createChange builds the renamed location according to the resource type and pairs each source
 * with its new resource. It then hands both lists to RouterRefactoring.addMoveChanges, which
 * schedules editor closes first and then password relocations and index moves.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

/**
 * RouterRenameParticipant class handles the rename files, folder and projects event.
 */
public class RouterRenameParticipant extends RenameParticipant
{
  private static final Logger logger = LoggerFactory.getLogger( RouterRenameParticipant.class.getName() );

  private final List<IResource> resources;
  private final RouterRefactoring refactoring;
  /**
   * Set by initialize; createChange dereferences it, so initialize must have accepted an element
   * first.
   */
  private IResource source;

  public RouterRenameParticipant()
  {
    resources = new ArrayList<IResource>();
    refactoring = new RouterRefactoring();
  }
  
  @Override
  public String getName()
  {
    return "Router rename";
  }
  
  @Override
  public RefactoringStatus checkConditions( IProgressMonitor pm, CheckConditionsContext context )
  {
    return refactoring.checkUnsavedChanges( resources );
  }
  
  @Override
  public Change createChange( IProgressMonitor pm ) throws CoreException
  {
    ArrayList<Change> changes = new ArrayList<>();
    
    logger.debug( "Rename newName = {}", getArguments().getNewName() );
    
    // Compute the target paths modifying the source paths by removing the
    // current resource root and adding a new target path.
    
    if (source instanceof IContainer == false )  // Then it's a file.
    {
      // A file keeps its parent. Example: renaming /p/a/x.txt to y.txt gives /p/a/y.txt, and only
      // that one file is passed, not the collected list.
      IFile target = source.getParent().getFile( new Path( getArguments().getNewName() ) );
      
      // The cast makes the singleton a List<IResource> to match the sources list; both lists hold
      // one entry, so index pairing holds.
      refactoring.addMoveChanges( Collections.singletonList( source ), Collections.singletonList( (IResource) target ), changes, pm );
    }
    else if (source.getType() == IResource.PROJECT )  // A project's parent is the workspace root.
    {
      IProject target = source.getWorkspace().getRoot().getProject( getArguments().getNewName() );
      // The renamed project itself is the root, so its own path prefix is replaced rather than its
      // parent's as in a move; each collected resource is re-rooted under the new project.
      refactoring.addMoveChanges( resources, RouterMoveParticipant.computeMovedResources( source, resources, target ), changes, pm );
    }
    else  // Nested resources require a nested path copy that uses fully qualified paths.
    {
      // The new folder is a sibling in the same parent, named by the new name.
      IFolder target = source.getParent().getFolder( new Path( getArguments().getNewName() ) );
      
      // The mapped list has the same size and order as resources, which addMoveChanges relies on
      // when it pairs entries by index.
      List<IResource> mappedResources = RouterMoveParticipant.computeMovedResources( source, resources, target );
      refactoring.addMoveChanges( resources, mappedResources, changes, pm );
    }

    return refactoring.combineChanges( changes );  // Expecting null return.
  }

  @Override
  protected boolean initialize( Object element )
  {
    if (element instanceof IResource == false )
      return false;
    
    resources.clear();
    // The root is kept separately because the collected list is sorted and need not start with it.
    source = (IResource) element;
    
    try 
    {
      resources.addAll( new ResourceCollector().collect( source ) );
    }
    catch (CoreException error )
    {
      RalletixUi.log( logger, LogLevel.ERROR, error );
    }
    
    return true;  // Advise the parent to continue.
  }
}
