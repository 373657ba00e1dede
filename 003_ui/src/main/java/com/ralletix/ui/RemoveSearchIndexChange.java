/*
 * Removes one workspace file from the search index during a delete.
 * RouterRefactoring.addDeleteChanges adds it only when SearchIndexer reports the file as indexed.
 * getName builds its label from the file's display name and falls back to the full workspace path
 * if that lookup throws, so naming never fails. perform converts the file to a relative File and
 * forwards the monitor through a ProgressContext, returning no undo.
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

public class RemoveSearchIndexChange extends Change
{
  private static final Logger logger = LoggerFactory.getLogger( RemoveSearchIndexChange.class );
  private final IFile file;
  
  public RemoveSearchIndexChange( IFile file )
  {
    if (file == null )
      throw new NullPointerException( this.getClass().getSimpleName() + ": missing file" );
    else
      this.file = file;
  }
  
  @Override
  public Object getModifiedElement()
  {
    return file;
  }

  @Override
  public String getName()
  {
    String name = "Delete '%s' from search indexes";
    String displayName;
        
    // Example: if the display-name lookup throws for /proj/r1/.router, the error is logged and the
    // label becomes "Delete '/proj/r1/.router' from search indexes".
    try {
      displayName = RouterFileUtils.getFileDisplayName( file );
    }
    catch (CoreException error )
    {
      RalletixUi.log( logger, LogLevel.ERROR, error );
      displayName = file.getFullPath().toString();
    }

    return String.format( name, displayName );
  }

  @Override
  public void initializeValidationData( IProgressMonitor pm )
  {
  }

  @Override
  public RefactoringStatus isValid( IProgressMonitor pm )
  {
    return null;
  }

  @Override
  public Change perform( IProgressMonitor pm )
  {
    // The index is keyed by the relative File form, the same form used in the isIndexed check that
    // scheduled this change.
    new SearchIndexer().remove( ResourceUtil.toRelativeFile( file ), new ProgressContext( null, pm ));
    
    return null;
  }
}
