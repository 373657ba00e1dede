/*
 * Folding restore action. Running it asks the configuration editor to reapply its preferences
 * through onPreferencesChanged. Its enablement comes from the inherited update, which requires
 * projection mode.
 */
package com.ralletix.ui;

import java.util.ResourceBundle;

class RestoreProjectionAction
extends ProjectionModeUpdateAction
{
  private ProjectionActionGroup owner;
  
  private final ConfigurationEditor editActions;
  
  RestoreProjectionAction(ProjectionActionGroup owner,
                          ResourceBundle bundle,
                          String prefix,
                          ConfigurationEditor editActions)
  {
    super(owner, bundle, prefix);
    this.editActions = editActions;
  }
  
  @Override
  public void run()
  {
    editActions.onPreferencesChanged();
  }
}
