/*
 * Deletes one secure value, keyed by its id, from the plugin's secure preferences node.
 * RouterRefactoring.addDeleteChanges adds one of these for each secure property of a deleted
 * router. perform resets the node and fetches it again. It then removes the id and flushes. Any
 * failure is rethrown as a UiException that carries the id and the formatted cause. No undo change
 * is returned, so the refactoring cannot restore the password.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

import com.ralletix.core.SecureValue;
import com.ralletix.core.ExceptionFormatter;

public class DeletePasswordChange extends Change
{
  private final SecureValue encryptedValue;
  
  public DeletePasswordChange( SecureValue passwordValue )
  {
    if (passwordValue == null )
      throw new NullPointerException( this.getClass().getSimpleName() + ": missing encryptedPropertyValue" );
    
    this.encryptedValue = passwordValue;
  }

  @Override
  public Object getModifiedElement()
  {
    return this.encryptedValue;
  }

  @Override
  public String getName()
  {
    return String.format( "Delete password id '%s' from secure storage", encryptedValue.getId() );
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
    // The node is reset before it is fetched below; keep these two calls in this order.
    RalletixUi.getDefault().resetSecurePreferencesNode();
    
    String id = this.encryptedValue.getId();

    // Remove the value from Secure Storage.
    
    try 
    {
      ISecurePreferences preferences;

      preferences = RalletixUi.getDefault().getSecurePreferencesNode();
      preferences.remove( id );
      // flush persists the removal to secure storage; without it the removal would stay in memory
      // only.
      preferences.flush();
    }
    catch (Exception error )
    {
      // The id goes into the message so the user can tell which stored password failed to delete.
      throw new UiException( UiMessage.SECURE_STORAGE_DELETE_FAILURE, error, id, ExceptionFormatter.format( error ) );
    }
    
    return null;
  }
}
