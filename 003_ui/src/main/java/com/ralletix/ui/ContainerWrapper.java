/*
 * Wraps an IContainer so that container-level calls go to the held container. Lookups and listings
 * (findMember, getFile, getFolder, members, deleted-member history) pass the delegate's results
 * through wrap, wrapResources or wrapFiles from ResourceWrapper before returning them. Charset,
 * filter and exists calls return the delegate's answer unchanged. FolderWrapper and ProjectWrapper
 * override getContainer with their own typed field, and getWrappedResource reports whatever
 * getContainer returns.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.FileInfoMatcherDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceFilterDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class ContainerWrapper extends ResourceWrapper implements IContainer {

  /**
   * The same object handed to the superclass constructor, kept here typed as IContainer so
   * container methods can be called without casts.
   */
  private final IContainer container;

  protected ContainerWrapper(IContainer container) {
    super(container);
    this.container = container;
  }

  public IContainer getContainer() {
    return this.container;
  }

  @Override
  public IResourceFilterDescription createFilter(int type,
      FileInfoMatcherDescription matcherDescription, int updateFlags,
      IProgressMonitor monitor) throws CoreException {
    return container.createFilter(type, matcherDescription, updateFlags,
        monitor);
  }

  @Override
  public boolean exists(IPath path) {
    return this.container.exists(path);
  }

  @Override
  public IResource findMember(String name) {
    // ContainerWrapper.this.wrap is the same call as the plain wrap used by the other overloads;
    // the found member, if any, leaves through it.
    return ContainerWrapper.this.wrap(this.container.findMember(name));
  }

  @Override
  public IResource findMember(String name, boolean includePhantoms) {
    return wrap(this.container.findMember(name, includePhantoms));
  }

  @Override
  public IResource findMember(IPath path) {
    return wrap(this.container.findMember(path));
  }

  @Override
  public IResource findMember(IPath path, boolean includePhantoms) {
    return wrap(this.container.findMember(path, includePhantoms));
  }

  @Override
  public String getDefaultCharset() throws CoreException {
    return container.getDefaultCharset();
  }

  @Override
  public String getDefaultCharset(boolean b) throws CoreException {
    return container.getDefaultCharset(b);
  }

  @Override
  public IFile getFile(IPath path) {
    return wrap(container.getFile(path));
  }

  @Override
  public IFolder getFolder(IPath path) {
    return wrap(container.getFolder(path));
  }

  @Override
  public IResource[] members() throws CoreException {
    // The whole array is converted in one call to wrapResources; a CoreException from the delegate
    // propagates unchanged.
    return wrapResources(container.members());
  }

  @Override
  public IResource[] members(boolean includePhantoms) throws CoreException {

    return wrapResources(container.members(includePhantoms));
  }

  @Override
  public IResource[] members(int memberFlags) throws CoreException {
    return wrapResources(container.members(memberFlags));
  }

  @Override
  public IFile[] findDeletedMembersWithHistory(int depth,
      IProgressMonitor monitor) throws CoreException {
    // The deleted files are converted with wrapFiles so the result keeps its IFile[] type; depth
    // and monitor go to the delegate untouched.
    return wrapFiles(container
        .findDeletedMembersWithHistory(depth, monitor));
  }

  @Override
  public void setDefaultCharset(String charset) throws CoreException {
    container.setDefaultCharset(charset);
  }

  @Override
  public void setDefaultCharset(String charset, IProgressMonitor monitor)
      throws CoreException {
    container.setDefaultCharset(charset, monitor);
  }

  @Override
  public IResourceFilterDescription[] getFilters() throws CoreException {
    // Filter descriptions are not resources, so they are returned as the delegate gives them,
    // without wrapping.
    return container.getFilters();
  }

  @Override
  public IResource getWrappedResource() {
    // Goes through getContainer rather than the field, so a subclass override of getContainer
    // decides what is reported here.
    return getContainer();
  }

}
