package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.MoveParticipant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

/**
 * RouterMoveParticipant class handles the relocate files, folder and projects event.
 */
public class RouterMoveParticipant extends MoveParticipant
{
  private static final Logger logger = LoggerFactory.getLogger( RouterMoveParticipant.class.getName() );

  private final List<IResource> resources;
  private final RouterRefactoring refactoring;
  /**
   * Kept from initialize; its parent is the base that gets stripped from every collected path.
   */
  private IResource source;
  
  public RouterMoveParticipant()
  {
    resources = new ArrayList<IResource>();
    refactoring = new RouterRefactoring();
  }
  
  @Override
  public String getName()
  {
    return "Router move";
  }
  
  @Override
  public RefactoringStatus checkConditions( IProgressMonitor pm, CheckConditionsContext context )
  {
    return refactoring.checkUnsavedChanges( resources );
  }
  
  @Override
  public Change createChange( IProgressMonitor pm ) throws CoreException
  {
    ArrayList<Change> changes = new ArrayList<Change>();
    IContainer target = (IContainer) getArguments().getDestination();
    
    // The destination is assumed to be a container; any other type fails at the cast above.
    logger.debug( "Move destination = {}", target );

    // Compute the new locations by removing the path of the source's parent
    // and adding the target path.
    
    List<IResource> mappedResources = RouterMoveParticipant.computeMovedResources( source.getParent(), resources, target );
    
    // Sources and targets are paired by index, so both lists must keep the same order and length.
    refactoring.addMoveChanges( resources, mappedResources, changes, pm );
    
    return refactoring.combineChanges( changes );  // Expecting null return.
  }
  
  /**
   * Change the paths of the resources selected for move by replacing the leading
   * segments of their paths, up to the depth of the given root, with the target.
   */
  static List<IResource> computeMovedResources( IResource source, List<IResource> resources, IContainer target )
  {
    // Example: the source parent /p/a has depth 2, so /p/a/r/.router keeps r/.router and is
    // rebased under the target.
    int depth = ResourceUtil.getDepth( source );
    List<IResource> mappedResources = new ArrayList<IResource>( resources.size() );
  
    for (IResource resource : resources)
    {
      // The target must be a container; files and folders are created as handles only, nothing on
      // disk.
      IResource newResource = target;
      IPath fragment = resource.getFullPath().removeFirstSegments( depth );
    
      if (resource.getType() == IResource.FILE )
        mappedResources.add( ((IContainer) newResource).getFile( fragment ) );
      else
        mappedResources.add( ((IContainer) newResource).getFolder( fragment ) );
    }
    
    return mappedResources;
  }
  
  @Override
  protected boolean initialize( Object element )
  {
    if (element instanceof IResource == false )
      return false;
    
    resources.clear();
    // The element is remembered for createChange, which needs its parent or itself as the path
    // root.
    source = (IResource) element;
    
    try 
    {
      resources.addAll( new ResourceCollector().collect( source ) );
    }
    catch (CoreException error )
    {
      // Logged only; with an empty list the move still goes ahead without changes.
      RalletixUi.log( logger, LogLevel.ERROR, error );
    }
    
    return true;  // Advise the parent to continue.
  }
}
