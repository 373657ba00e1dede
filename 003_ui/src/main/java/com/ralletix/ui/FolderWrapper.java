/*
 * Adds IFolder operations on top of ContainerWrapper. create, createLink, delete and move go
 * straight to the held folder. Name-based getFile and getFolder wrap their handles the same way
 * the container lookups do. getContainer is overridden to return the typed folder field, which is
 * the same object passed up to ContainerWrapper.
 */
package com.ralletix.ui;

import java.net.URI;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class FolderWrapper extends ContainerWrapper implements IFolder {

  /**
   * The same object as ContainerWrapper's container field, kept typed as IFolder for folder-only
   * calls.
   */
  private final IFolder wrappedFolder;

  protected FolderWrapper(IFolder folder) {
    super(folder);
    wrappedFolder = folder;
  }

  public IFolder getWrappedFolder() {
    return this.wrappedFolder;
  }

  @Override
  public void create(boolean force, boolean local, IProgressMonitor monitor)
      throws CoreException {
    wrappedFolder.create(force, local, monitor);
  }

  @Override
  public void create(int updateFlags, boolean local, IProgressMonitor monitor)
      throws CoreException {
    wrappedFolder.create(updateFlags, local, monitor);
  }

  @Override
  public void createLink(IPath localLocation, int updateFlags,
      IProgressMonitor monitor) throws CoreException {
    wrappedFolder.createLink(localLocation, updateFlags, monitor);
  }

  @Override
  public void createLink(URI location, int updateFlags,
      IProgressMonitor monitor) throws CoreException {
    wrappedFolder.createLink(location, updateFlags, monitor);
  }

  @Override
  public void delete(boolean force, boolean keepHistory,
      IProgressMonitor monitor) throws CoreException {
    wrappedFolder.delete(force, keepHistory, monitor);
  }

  @Override
  public IFile getFile(String name) {
    // The name is resolved relative to this folder, and the resulting handle is wrapped before it
    // is returned.
    return FolderWrapper.this.wrap(wrappedFolder.getFile(name));
  }

  @Override
  public IFolder getFolder(String name) {
    return wrap(wrappedFolder.getFolder(name));
  }

  @Override
  public void move(IPath destination, boolean force, boolean keepHistory,
      IProgressMonitor monitor) throws CoreException {
    // As with files, the held handle keeps the old path after the move.
    wrappedFolder.move(destination, force, keepHistory, monitor);
  }

  @Override
  public IContainer getContainer() {
    // Overrides ContainerWrapper's getter so getWrappedResource reports the folder; it is the same
    // object the superclass holds.
    return getWrappedFolder();
  }

}
