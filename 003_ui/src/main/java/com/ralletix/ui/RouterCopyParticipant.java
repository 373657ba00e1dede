/*
 * Takes part in a workspace copy of a router, folder or project. initialize must run first: it
 * collects the copied resource and every router resource and file below it, and a traversal error
 * is logged while whatever was collected is kept. checkConditions adds a single warning when any
 * collected resource is a router, since the copies would carry duplicate router ids. createChange
 * logs the destination and looks up each collected router, contributing no change of its own.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.CopyParticipant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

/**
 * RouterCopyParticipant collects the data to react to the copy router or folders of routers.
 */
public class RouterCopyParticipant extends CopyParticipant
{
  private static final Logger logger = LoggerFactory.getLogger( RouterCopyParticipant.class.getName() );
  private final List<IResource> resources;
  private final RouterRefactoring refactoring;

  public RouterCopyParticipant()
  {
    resources = new ArrayList<IResource>();
    refactoring = new RouterRefactoring();
  }
  
  @Override
  public String getName()
  {
    return "Router copy";
  }
  
  @Override
  public RefactoringStatus checkConditions( IProgressMonitor pm, CheckConditionsContext context )
  {
    // The scan stops at the first router, so at most one warning is added; a CoreException while
    // testing a resource is logged and ends the scan without a warning.
    return refactoring.checkDuplicateIds( resources );
  }
  
  @Override
  public Change createChange( IProgressMonitor pm ) throws CoreException
  {
    ArrayList<Change> changes = new ArrayList<>();
    
    logger.debug( "Copy destination = {}", getArguments().getDestination() );

    getArguments().getDestination();
    
    // A CoreException from a router lookup propagates out of createChange.
    refactoring.discardRouters( resources );
    
    // The list stays empty here, so combineChanges returns null.
    return refactoring.combineChanges( changes );  // Expecting null return.
  }
  
  @Override
  protected boolean initialize( Object element )
  {
    if (element instanceof IResource == false )
    {
      return false;
    }
    
    // Clearing stops a repeated initialize from keeping resources collected for an earlier
    // element.
    resources.clear();
    
    try 
    {
      resources.addAll( new ResourceCollector().collect((IResource) element) );
    }
    catch (CoreException error )
    {
      RalletixUi.log( logger, LogLevel.ERROR, error );
    }
    
    // True is returned even after a failed traversal, so the participant stays active with a
    // partial or empty list.
    return true;  // Advise the parent to continue.
  }
}
