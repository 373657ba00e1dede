/*
 * Wraps the workspace root so that project, file and container lookups by name or location come
 * back as wrappers built through the inherited wrap hooks, not as raw resources. It keeps its own
 * typed reference for root-only calls, while the superclass holds the same object as a general
 * resource.
 */
package com.ralletix.ui;

import java.net.URI;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class WorkspaceRootWrapper extends ContainerWrapper implements IWorkspaceRoot
{
   private final IWorkspaceRoot wrappedRoot;
   
   public WorkspaceRootWrapper(IWorkspaceRoot wrapped)
   {
      super(wrapped);
      // This is the same object passed to the superclass, kept with its root type so root-only
      // calls need no cast.
      this.wrappedRoot = wrapped;
   }
   
   public IWorkspaceRoot getWrappedRoot() { return wrappedRoot; }
   
   // org.eclipse.core.resources.IWorkspaceRoot
   public void delete(boolean updateLocal, boolean force, IProgressMonitor monitor) throws CoreException { wrappedRoot.delete(updateLocal, force, monitor); }
   
   // org.eclipse.core.resources.IWorkspaceRoot
   public IFile[] findFilesForLocation(IPath location){ return wrapFiles(wrappedRoot.findFilesForLocation(location)); }
   public IFile[] findFilesForLocationURI(URI location) { return wrapFiles(wrappedRoot.findFilesForLocationURI(location)); }
   public IFile[] findFilesForLocationURI(URI location, int options) { return wrapFiles(wrappedRoot.findFilesForLocationURI(location,options)); }
   /**
    * Containers found for a location may be projects or folders, and each is wrapped according to
    * its own type.
    */
   public IContainer[] findContainersForLocation(IPath location) { return wrapContainers(wrappedRoot.findContainersForLocation(location)); }
   public IContainer[] findContainersForLocationURI(URI location) { return wrapContainers(wrappedRoot.findContainersForLocationURI(location)); }
   public IContainer[] findContainersForLocationURI(URI location, int options) { return wrapContainers(wrappedRoot.findContainersForLocationURI(location,options)); }
   public IContainer getContainerForLocation(IPath location) { return wrap(wrappedRoot.getContainerForLocation(location)); }
   public IFile getFileForLocation(IPath location) { return wrap(wrappedRoot.getFileForLocation(location)); }
   /**
    * The root's getProject returns a handle even for a project that does not exist, so a wrapper
    * comes back in that case too; wrap goes by the handle's PROJECT type.
    */
   public IProject getProject(String name) { return wrap(wrappedRoot.getProject(name)); }
   public IProject[] getProjects() { return wrapProjects(wrappedRoot.getProjects()); }
   public IProject[] getProjects(int memberFlags) { return wrapProjects(wrappedRoot.getProjects(memberFlags)); }
   // ContainerWrapper
   @Override
   public IContainer getContainer() { return getWrappedRoot(); }
}
