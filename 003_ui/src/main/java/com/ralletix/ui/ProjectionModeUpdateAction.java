/*
 * Action whose enablement follows its ProjectionActionGroup. update enables it only while the
 * group holds a viewer and that viewer is in projection mode.
 */
package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.ResourceAction;

class ProjectionModeUpdateAction extends ResourceAction
implements IUpdate
{
  private ProjectionActionGroup owner;
  
  public ProjectionModeUpdateAction(ProjectionActionGroup owner,
                                    ResourceBundle bundle,
                                    String prefix)
  {
    super(bundle, prefix);
    this.owner = owner;
  }
  
  /**
   * {@inheritDoc}
   */
  public void update()
  {
    // The isEnabled check comes first, so the viewer of a disposed group, which is null, is never
    // dereferenced.
    setEnabled(owner.isEnabled() &&
               owner.projectionViewer.isProjectionMode());
  }
}
