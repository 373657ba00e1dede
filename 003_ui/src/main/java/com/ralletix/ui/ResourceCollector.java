package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * ResourceCollector class produces a flat list of router resources and files
 * found below a resource.
 */
class ResourceCollector implements IResourceVisitor
{
  private List<IResource> collected;
  
  /**
   * Drives a deep traversal and produces a sorted list of all collected resources
   * (in effect, a flat list).
   */
  public List<IResource> collect( IResource top ) throws CoreException 
  {
    collected = new ArrayList<IResource>();
    
    // Visits the full subtree. The flag value 8 is passed through to IResource.accept as it
    // stands.
    top.accept( this, IResource.DEPTH_INFINITE, 8 );
    
    // Sorting keeps the order stable for refactorings that pair sources and targets by index.
    Collections.sort( collected, new ResourceComparator() );
    return collected;
  }
  
  @Override
  public boolean visit( IResource resource ) throws CoreException
  {
    // Router resources are collected as a whole.

    if (RouterManager.isRouterResource( resource ))
    {
      collected.add( resource );
      // Returning false stops the descent, so files inside a router are not collected separately.
      return false;
    }

    // If the resource is not a file, keep drilling.  Success
    // is when we get to the files.
    
    if (resource.getType() == IResource.FILE )
      collected.add( resource );
      
    // Folders and projects are descended into but never collected themselves.
    return resource.getType() != IResource.FILE;  // Keep drilling.
  }
}
