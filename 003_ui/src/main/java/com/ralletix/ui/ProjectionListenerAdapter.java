/*
 * Forwards projection mode changes from a ProjectionViewer to a ProjectionActionGroup. Switching
 * projection on and switching it off both call the group's update, so the folding actions are
 * re-enabled or disabled as the mode changes.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.source.projection.IProjectionListener;

class ProjectionListenerAdapter 
implements IProjectionListener
{
  private ProjectionActionGroup owner;
  
  ProjectionListenerAdapter(ProjectionActionGroup owner)
  {
    this.owner = owner;
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.text.source.projection.IProjectionListener#projectionEnabled()
   */
  @Override
  public void projectionEnabled()
  {
    owner.update();
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.text.source.projection.IProjectionListener#projectionDisabled()
   */
  @Override
  public void projectionDisabled()
  {
    owner.update();
  }
}
