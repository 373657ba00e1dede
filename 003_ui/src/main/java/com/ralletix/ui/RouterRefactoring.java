package com.ralletix.ui;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.SecureValue;
import com.ralletix.core.LogLevel;
import com.ralletix.core.ProgressContext;
import com.ralletix.core.SearchIndexer;

/**
 * RouterRefactoring class handles the modifications necessary to sync all of our data 
 * with Eclipse file rearrangements.
 */
class RouterRefactoring
{
  private static final Logger logger = LoggerFactory.getLogger( RouterRefactoring.class.getName() );
  
  /**
   * There is danger of duplicate ids in the case of the folder/router copy.
   */
  static RefactoringStatus checkDuplicateIds( List<IResource> resources )
  {
    // The copy is still allowed; this warning is reported only once, however many routers are
    // copied.
    final String WARNING_MESSAGE = "Copying routers will result in duplicate router ids in Ralletix.  Please use Duplicate instead, or correct router ids after copying.";
    RefactoringStatus status = new RefactoringStatus();
    
    for (IResource resource : resources)
    {
      boolean isRouter;
      
      try 
      {
        isRouter = RouterManager.isRouterResource( resource );
      }
      catch (CoreException error )
      {
        RalletixUi.log( logger, LogLevel.ERROR, error );
        // Stops the scan on the first error, so later routers give no warning.
        break;
      }
      
      if (isRouter )
      {
        status.addWarning( WARNING_MESSAGE );
        break;
      }
    }
    
    return status;
  }

  /**
   * Warns about routers whose open editors have unsaved changes, since these
   * changes will be lost.
   */
  static RefactoringStatus checkUnsavedChanges( List<IResource> resources )
  {
    RefactoringStatus status = new RefactoringStatus();
    
    for (IResource resource : resources)
    {
      // Looked up for every resource, router or not; only resources with an open, dirty editor
      // produce a warning.
      IFile routerFile = RouterFileUtils.toRouterFile( resource );
      RalletixEditor editor;
      
      if ((editor = ConfigEditorRegistry.getInstance().findActiveEditor( routerFile )) != null )
      {
        if (editor.isDirty() )
        {
          String name;
        
          try {
            name = RouterFileUtils.getResourceName( resource );
          }
          catch (CoreException error )
          {
            RalletixUi.log( logger, LogLevel.WARN, error );
            // The warning is still issued, without a name, rather than skipped.
            name = "<unknown>";
          }
          
          status.addWarning( String.format( "Router \"%s\" has unsaved changes - changes will be lost", name ) );
        }
      }
    }
    
    return status;
  }

  
  /**
   * Looks up the router of each router resource.
   */
  static void discardRouters( List<IResource> resources ) throws CoreException
  {
    for (IResource resource : resources)
    {
      if (RouterManager.isRouterResource( resource ))
      {
        // The result is discarded; the call only makes sure the router has been looked up.
        RouterManager.getOrDiscoverInstance().getRouterForResource( resource );
      }
    }
  }

  /**
   * Find assets associated with the passed resources and generate the changes
   * for their deletion.
   */
  final void addDeleteChanges( List<IResource> sources, List<Change> changes, IProgressMonitor pm ) throws CoreException
  {
    // One unit for closing editors; the remaining units are then reset to one per resource.
    SubMonitor tasker = SubMonitor.convert( pm, 3 );
    
    // First pass, find editors to close.
    
    addEditorCloseChanges( sources, changes, tasker.newChild(1) );
    
    //---------------------------------------------------------------------------
    // second pass, compute search indexes changed or deleted and erase all passwords stored for the routers.
    //---------------------------------------------------------------------------
    
    tasker.setWorkRemaining( sources.size() );
    
    for (IResource resource : sources)
    {
      // On cancel, the changes gathered so far stay in the list.
      if (tasker.isCanceled() )
        return;
      
      SubMonitor doigt;
      
      (doigt = tasker.newChild(1)).setWorkRemaining( 2 );
      
      IFile fileArtifact = null;
      
      // Compute the file representing the router config files.
      
      if (RouterManager.isRouterResource( resource ))
      {
        // Every encrypted value of the router gets its own delete change.
        Router router = RouterManager.getOrDiscoverInstance().getRouterForResource( resource );
        
        for (SecureValue entry : router.getLocalProperties().getSecureProperties() )
          changes.add( new DeletePasswordChange( entry ) );
        
        // A router is indexed through its config file, not through its folder.
        fileArtifact = router.getRouterFile();
      }
      else if (resource instanceof IFile )
        fileArtifact = (IFile) resource;
      
      // Drop old outline if any is cached.
      
      if (fileArtifact != null )
      {
        EditInput outline;
        
        // Only a cached outline is dropped; none is loaded for this.
        if ((outline = EditInput.findEditInput( fileArtifact )) != null )
          changes.add( new DropOutlineChange( outline ) );
        
        File document = ResourceUtil.toRelativeFile( fileArtifact );
        boolean indexed;
        
        // The check uses one of the two units of this resource's child monitor.
        if ((indexed = new SearchIndexer().isIndexed( document, new ProgressContext( null, doigt, 1 ))) == true )
          changes.add( new RemoveSearchIndexChange( fileArtifact ) );
      }
      
      doigt.done();
    }
  }
  
  /**
   * Generate the changes for moving the sources to the matching targets.
   */
  final void addMoveChanges( List<IResource> sources, List<IResource> targets, List<Change> changes, IProgressMonitor pm ) throws CoreException
  {
    IContainer targetRouter;
    IFile targetFile, sourceFile ;
    // One unit for closing editors, then one per source.
    SubMonitor sizeTasker = SubMonitor.convert( pm, 2 );
    
    // First pass, find editors to close.
    
    addEditorCloseChanges( sources, changes, sizeTasker.newChild(1) );
    
    // Second pass, deal with passwords and search indexes.
    
    sizeTasker.setWorkRemaining( sources.size() );
    
    for (int index = 0;  index < sources.size(); index ++ )
    {
      if (sizeTasker.isCanceled() )
        return;
      
      sourceFile = null;
      targetFile = null;
      
      SubMonitor tasker;
      
      (tasker = sizeTasker.newChild(1)).setWorkRemaining( 2 );
      
      // Reference files representing the router config files in the source and target locations.
      // These will be "." starting objects but that's okay.
            
      IResource source = sources.get( index );
      // Assumes targets is at least as long as sources and in matching order.
      IResource target = targets.get( index );
      
      if (RouterManager.isRouterResource( source ))
      {
        // The router's new container is the parent of the mapped target.
        targetRouter = target.getParent();
        
        Router router = RouterManager.getOrDiscoverInstance().getRouterForResource( source );
        
        // Deal with any passwords, schedule change to the new name.
        
        changes.add( new PasswordRelocateChange( router, targetRouter, false ) );
        sourceFile = router.getRouterFile();
        // Assumes the target of a router resource is a folder; the target's config file is named
        // ".router".
        targetFile = ((IFolder) target).getFile( ".router" );
      }
      else if (source instanceof IFile && target instanceof IFile )
      {
        sourceFile = (IFile) source;
        targetFile = (IFile) target;
      }
      
      // Update the search index if necessary.
      
      if (sourceFile != null )
      {
        File document = ResourceUtil.toRelativeFile( sourceFile );
        boolean indexed;
        
        // Only indexed files get a move change; others need no index update.
        if ((indexed = new SearchIndexer().isIndexed( document, new ProgressContext( null, tasker, 1 ))) == true )
          changes.add( new FileMoveChange( sourceFile, targetFile ) );
      }
      
      tasker.done();
    }
  }

  /** 
   * Find any open editors associated with the resources and request to close them.
   */
  private static void addEditorCloseChanges( List<IResource> resources, List<Change> changes, IProgressMonitor pm ) throws CoreException
  {
    // Editors for non-router resources are not looked for; they still count one unit of work.
    SubMonitor tasker = SubMonitor.convert( pm, resources.size() );
    
    for (IResource resource : resources)
    {
      if (tasker.isCanceled() )
        return;
      
      if (RouterManager.isRouterResource( resource ))
      {
        IFile file = RouterFileUtils.toRouterFile( resource );
        Set<RalletixEditor> editors = ConfigEditorRegistry.getInstance().getEditors( file );
        
        for (RalletixEditor configEditor : editors )
          changes.add( new CloseEditorChange( file, configEditor ) );
      }
      
      tasker.worked(1);
    }
  }

  /**
   * Shorthand to create the right change object.
   */
  static Change combineChanges( List<Change> changes )
  {
    Change change = null;
    
    if (changes.isEmpty() == false )
    {
      if (changes.size() == 1 )
        change = changes.get(0);
      else
      {
        // Several changes are grouped under one composite; its label is the same whatever kinds of
        // change it holds.
        change = new CompositeChange( "Close editors", changes.toArray(new Change[changes.size()]) );
        
        // Hide the synthetic grouping from the user.
        
        ((CompositeChange) change).markAsSynthetic();
      }
    }
    
    // Null when nothing changed, so the participant adds no change.
    return change;
  }
}
