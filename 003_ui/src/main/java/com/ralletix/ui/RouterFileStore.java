/*
 * Implements FileStore over a single workspace folder: each operation resolves the file name to a
 * handle inside that folder and works on it through Eclipse resources. Eclipse failures are
 * rethrown as RouterException, carrying an ErrorCode, the workspace full path and a formatted
 * message. readFile instead reports a missing file with FileNotFoundException. refresh re-syncs
 * the whole folder with the file system, which lets later calls see files changed outside the
 * workspace.
 */
package com.ralletix.ui;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ContentReader;
import com.ralletix.core.ErrorCode;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.FileStore;
import com.ralletix.core.LogLevel;

/**
 * Provides file storage facilities backed by a router's workspace folder.
 */
public class RouterFileStore implements FileStore {

  private static final Logger logger = LoggerFactory
      .getLogger(RouterFileStore.class);

  private final IFolder routerFolder;

  /**
   * The folder is required; null throws NullPointerException.
   */
  public RouterFileStore(IFolder routerFolder) {
    if (routerFolder == null) {
      throw new NullPointerException(getClass().getSimpleName()
          + ": missing routerFolder");
    }
    this.routerFolder = routerFolder;
  }

  private IFile getFile(String fileName) {
    // The name is resolved relative to the router folder; this returns a handle only and does not
    // check whether the file exists.
    return this.routerFolder.getFile(fileName);
  }

  @Override
  public boolean fileExists(String fileName) {
    IFile file = getFile(fileName);
    return file.exists();
  }

  @Override
  public String readFile(String fileName, IProgressMonitor monitor)
      throws FileNotFoundException {
    IFile file = getFile(fileName);
    // Checked first, so a missing file yields FileNotFoundException with its file-system location
    // rather than a RouterException.
    if (file.exists()) {
      InputStream input = null;
      try {
        input = file.getContents();

        // The file size from ResourceUtil is passed to the reader as an int, along with the stream
        // and monitor.
        return ContentReader.readString(input, monitor,
            (int) ResourceUtil.getFileSize(file));
      } catch (final Exception e) {
        throw new RouterException(ErrorCode.FILE_READ_FAILURE,
            e, file.getFullPath().toString(),
            ExceptionFormatter.format(e));
      } finally {
        // Closing happens in finally, and a close failure is only logged, so it cannot replace the
        // returned text or the read exception.
        if (input != null) {
          try {
            input.close();
          } catch (final IOException e) {
            RalletixUi.log(logger, LogLevel.ERROR, e);
          }
        }
      }
    } else {
      throw new FileNotFoundException(file.getLocation().toString());
    }
  }

  public long getLocalTimestamp(String fileName) {
    IFile file = getFile(fileName);
    long localTimeStamp = file.getLocalTimeStamp();
    // Zero or negative stamps become 0; for example, a missing file reports IResource.NULL_STAMP
    // (-1) and gets 0.
    if (localTimeStamp <= 0) {
      return 0l;
    }
    return localTimeStamp;
  }

  @Override
  public void writeFile(String fileName, String fileContent,
      IProgressMonitor monitor) {
    IFile file = getFile(fileName);
    // String.getBytes() without an argument encodes with the platform default charset.
    ByteArrayInputStream input = new ByteArrayInputStream(
        fileContent.getBytes());

    try {
      // Existence picks between replacing content and creating the file. IResource.NONE means no
      // force, so the write fails if the file is out of sync with the disk.
      if (file.exists()) {
        file.setContents(input, IResource.NONE, monitor);
      } else {
        file.create(input, IResource.NONE, monitor);
      }
    } catch (CoreException e) {
      throw new RouterException(ErrorCode.FILE_WRITE_FAILURE, e,
          file.getFullPath().toString(), ExceptionFormatter.format(e));
    }
  }

  public void deleteFile(String fileName, IProgressMonitor monitor) {
    IFile file = getFile(fileName);
    try {
      // With IResource.NONE the delete is not forced and keeps no local history.
      file.delete(IResource.NONE, monitor);
    } catch (CoreException e) {
      throw new RouterException(ErrorCode.FILE_DELETE_FAILURE, e,
          file.getFullPath().toString(), ExceptionFormatter.format(e));
    }
  }

  public void renameFile(String fileName, String toFileName,
      IProgressMonitor monitor) {
    IFile file = getFile(fileName);
    try {
      // A relative path is resolved against the file's parent, so a toFileName of "b.txt" renames
      // the file within the router folder.
      file.move(new Path(toFileName), IResource.NONE, monitor);
    } catch (CoreException e) {
      // Both the source path and the requested name go into the error so the failed rename can be
      // identified.
      throw new RouterException(ErrorCode.FILE_RENAME_FAILURE, e,
          file.getFullPath().toString(), toFileName, ExceptionFormatter.format(e));
    }
  }

  public void refresh(IProgressMonitor monitor) {
    try {
      // DEPTH_INFINITE re-syncs every file and subfolder under the router folder, not just its
      // direct members.
      this.routerFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
    } catch (CoreException e) {
      throw new RouterException(ErrorCode.FILE_REFRESH_FAILURE, e,
          routerFolder.getFullPath().toString(), ExceptionFormatter.format(e));
    }
  }

  @Override
  public String getPath(String fileName) {
    IFile file = getFile(fileName);
    // Returns the workspace-relative path, not the file-system location; for a folder /p/r and
    // name "a.cfg" it returns "/p/r/a.cfg".
    return file.getFullPath().toString();
  }

}
