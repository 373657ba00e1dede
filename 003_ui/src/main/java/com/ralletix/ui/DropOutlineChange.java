/*
 * Drops the cached EditInput that holds shared in-memory content for a deleted router file.
 * RouterRefactoring.addDeleteChanges creates it only when EditInput.findEditInput finds an input
 * for that file. The router file is reported as the modified element.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class DropOutlineChange extends Change
{
  private final EditInput outline;
  
  public DropOutlineChange( EditInput input )
  {
    if (input == null )
      throw new NullPointerException( this.getClass().getSimpleName() + ": missing input" );
    
    this.outline = input;
  }

  @Override
  public Object getModifiedElement()
  {
    return this.outline.getRouterFile();
  }

  @Override
  public String getName()
  {
    return String.format( "Drop outline for '%s'", this.outline.getName() );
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
    // Release goes through the static EditInput registry call rather than the instance, so the
    // cached entry is dropped for every holder.
    EditInput.releaseEditInput( this.outline );
    return null;  // Failing to return an undo Change is okay.
  }
}
