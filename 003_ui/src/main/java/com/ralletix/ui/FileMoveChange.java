/*
 * A refactoring Change that moves the search-index entries of one workspace file over to another
 * file. perform turns both files into relative form with ResourceUtil and passes them to
 * SearchIndexer.moveFile, together with the destination's display name and a ProgressContext
 * holding the monitor. It returns a FileMoveChange with the two files swapped, which serves as its
 * undo. getName labels the change with the source file's display name.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;
import com.ralletix.core.ProgressContext;
import com.ralletix.core.SearchIndexer;

public class FileMoveChange extends Change {

  private static final Logger logger = LoggerFactory.getLogger(FileMoveChange.class);

  private final IFile fromFile;
  private final IFile toFile;

  /**
   * Both files are required; a null argument throws NullPointerException with a message naming the
   * missing one.
   */
  public FileMoveChange(IFile fromFile, IFile toFile) {
    if (fromFile == null) {
      throw new NullPointerException(getClass().getSimpleName() + ": missing fromFile");
    }
    this.fromFile = fromFile;

    if (toFile == null) {
      throw new NullPointerException(getClass().getSimpleName() + ": missing toFile");
    }
    this.toFile = toFile;
  }

  @Override
  public Object getModifiedElement() {
    return fromFile;
  }

  @Override
  public String getName() {
    String template = "Move '%s' in search indexes";
    String displayName;
    try {
      displayName = RouterFileUtils.getFileDisplayName(fromFile);
    } catch (CoreException e) {
      RalletixUi.log(logger, LogLevel.ERROR, e);

      // If the display-name lookup fails, the workspace full path is used instead, so getName
      // still returns a label rather than throwing.
      displayName = fromFile.getFullPath().toString();
    }
    return String.format(template, displayName);
  }

  @Override
  public void initializeValidationData(IProgressMonitor pm) {
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) {
    return null;
  }

  @Override
  public Change perform(IProgressMonitor pm) throws CoreException {
    // The display name is looked up before any index work, so a CoreException here leaves perform
    // before the indexer is touched.
    String to = RouterFileUtils.getFileDisplayName(toFile);

    SearchIndexer task = new SearchIndexer();

    // The refactoring monitor reaches the indexer only through this ProgressContext.
    ProgressContext p =
        new ProgressContext(null, pm);
    task.moveFile(ResourceUtil.toRelativeFile(fromFile), ResourceUtil
        .toRelativeFile(toFile), to, p);

    // the undo change moves the entries back
    return new FileMoveChange(toFile, fromFile);
  }

}
