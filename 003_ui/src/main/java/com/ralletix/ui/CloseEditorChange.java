/*
 * Closes one open router editor as a step of a refactoring. The constructor rejects a null file or
 * editor. getName labels the step with the editor input's name and flags unsaved edits. perform
 * closes the editor and returns a NullChange as its undo.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.NullChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * CloseEditorChange class closes an open editor on a router file as part
 * of a refactoring.
 */
public class CloseEditorChange extends Change
{
  /**
   * Reported as the modified element; the closing itself works only through the editor.
   */
  private final IFile file;
  private final RalletixEditor editor;
  
  public CloseEditorChange( IFile file, RalletixEditor configEditor )
  {
    if (file == null )
      throw new NullPointerException( this.getClass().getSimpleName() + ": missing file" );
    
    this.file = file;
    
    if (configEditor == null )
      throw new NullPointerException( this.getClass().getSimpleName() + ": missing configurationEditor" );
    
    this.editor = configEditor;
  }

  @Override
  public Object getModifiedElement()
  {
    return file;
  }

  @Override
  public String getName()
  {
    String name = "Close editor '%s'";
    
    // Example: a dirty editor on input "edge1" is listed as "Close editor 'edge1' (unsaved
    // changes)".
    if (editor.isDirty() == true )
      name = "Close editor '%s' (unsaved changes)";
    
    return String.format( name, editor.getEditInput().getName() );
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
    // The editor is closed only when the change runs; the participants' checkUnsavedChanges has
    // already warned about dirty editors.
    editor.close( false );
    return new NullChange();  // Return something benign.
  }
}
