/*
 * Wraps an IFile and forwards each IFile operation (content reads and writes, creation, linking,
 * deletion, moving, charset and history queries) straight to the held file. Results come back
 * exactly as the delegate returns them. Unlike ContainerWrapper, none of these methods pass their
 * results through wrap. getWrappedResource reports the held file through getFile.
 */
package com.ralletix.ui;

import java.io.InputStream;
import java.io.Reader;
import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFileState;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.content.IContentDescription;

public class FileWrapper extends ResourceWrapper implements IFile {

  /**
   * The same object given to ResourceWrapper, kept typed as IFile so each override can call it
   * directly.
   */
  private final IFile file;

  protected FileWrapper(IFile file) {
    super(file);
    this.file = file;
  }

  public IFile getFile() {
    return this.file;
  }

  @Override
  public void appendContents(InputStream source, boolean force,
      boolean keepHistory, IProgressMonitor monitor) throws CoreException {
    // The stream goes to the delegate as is; this wrapper neither reads nor closes it.
    file.appendContents(source, force, keepHistory, monitor);

  }

  @Override
  public void appendContents(InputStream source, int updateFlags,
      IProgressMonitor monitor) throws CoreException {
    file.appendContents(source, updateFlags, monitor);
  }

  @Override
  public void create(InputStream source, boolean force,
      IProgressMonitor monitor) throws CoreException {
    // Creation happens on the held file, so a failure, such as the resource already existing,
    // surfaces as the delegate's CoreException.
    file.create(source, force, monitor);
  }

  @Override
  public void create(InputStream source, int updateFlags,
      IProgressMonitor monitor) throws CoreException {
    file.create(source, updateFlags, monitor);
  }

  @Override
  public void createLink(IPath localLocation, int updateFlags,
      IProgressMonitor monitor) throws CoreException {
    // Links the held file handle to a location outside the workspace; the URI overload below does
    // the same for a URI.
    file.createLink(localLocation, updateFlags, monitor);
  }

  @Override
  public void createLink(URI location, int updateFlags,
      IProgressMonitor monitor) throws CoreException {
    file.createLink(location, updateFlags, monitor);
  }

  @Override
  public void delete(boolean force, boolean keepHistory,
      IProgressMonitor monitor) throws CoreException {
    // The wrapper keeps its reference after deletion, so later calls go to a handle whose resource
    // no longer exists.
    file.delete(force, keepHistory, monitor);
  }

  @Override
  public String getCharset() throws CoreException {
    return file.getCharset();
  }

  @Override
  public String getCharset(boolean checkImplicit) throws CoreException {
    return file.getCharset(checkImplicit);
  }

  @Override
  public String getCharsetFor(Reader reader) throws CoreException {
    return file.getCharsetFor(reader);
  }

  @Override
  public IContentDescription getContentDescription() throws CoreException {
    return file.getContentDescription();
  }

  @Override
  public InputStream getContents() throws CoreException {
    // The returned stream belongs to the caller, who must close it.
    return file.getContents();
  }

  @Override
  public InputStream getContents(boolean force) throws CoreException {
    return file.getContents(force);
  }

  @Override
  public int getEncoding() throws CoreException {
    return file.getEncoding();
  }

  @Override
  public IPath getFullPath() {
    // The path of the held file. Resource handles are path-based, so this value stays fixed for
    // the life of the wrapper.
    return file.getFullPath();
  }

  @Override
  public IFileState[] getHistory(IProgressMonitor monitor)
      throws CoreException {
    // File states from local history are returned as they are; they can be fed back through the
    // IFileState overloads of setContents.
    return file.getHistory(monitor);
  }

  @Override
  public String getName() {
    return file.getName();
  }

  @Override
  public boolean isReadOnly() {
    return file.isReadOnly();
  }

  @Override
  public void move(IPath destination, boolean force, boolean keepHistory,
      IProgressMonitor monitor) throws CoreException {
    // After the move, the held handle and this wrapper still name the old path; callers need a new
    // handle for the destination.
    file.move(destination, force, keepHistory, monitor);
  }

  @Override
  public void setCharset(String newCharset) throws CoreException {
    file.setCharset(newCharset);
  }

  @Override
  public void setCharset(String newCharset, IProgressMonitor monitor)
      throws CoreException {
    file.setCharset(newCharset, monitor);
  }

  @Override
  public void setContents(InputStream source, boolean force,
      boolean keepHistory, IProgressMonitor monitor) throws CoreException {
    file.setContents(source, force, keepHistory, monitor);
  }

  @Override
  public void setContents(IFileState source, boolean force,
      boolean keepHistory, IProgressMonitor monitor) throws CoreException {
    // Restores content from a local-history state instead of a stream.
    file.setContents(source, force, keepHistory, monitor);
  }

  @Override
  public void setContents(InputStream source, int updateFlags,
      IProgressMonitor monitor) throws CoreException {
    file.setContents(source, updateFlags, monitor);
  }

  @Override
  public void setContents(IFileState source, int updateFlags,
      IProgressMonitor monitor) throws CoreException {
    file.setContents(source, updateFlags, monitor);
  }

  @Override
  public IResource getWrappedResource() {
    // Reports the held IFile through getFile, so what callers see as the wrapped resource is the
    // same object used for delegation.
    return getFile();
  }

}
