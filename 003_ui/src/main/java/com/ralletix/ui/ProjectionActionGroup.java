/*
 * Builds the folding actions for a configuration editor, registers each with the editor under a
 * fixed action id and command id, and adds them to menus. Everything depends on the viewer being a
 * ProjectionViewer; otherwise every action field is null and isEnabled reports false, which makes
 * update, fillMenu and dispose do nothing. A ProjectionListenerAdapter calls update whenever
 * projection mode is switched on or off, so action enablement follows the viewer. dispose removes
 * that listener and clears the viewer reference.
 */
package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.texteditor.TextOperationAction;

public class ProjectionActionGroup extends ActionGroup
{
  private static final ResourceBundle bundle = 
    ResourceBundle.getBundle("com.ralletix.ui.actions.actions");

  /**
   * Package-visible because ProjectionModeUpdateAction reads its projection mode. It is null when
   * the viewer is not a ProjectionViewer, and after dispose.
   */
  ProjectionViewer projectionViewer;
  
  private final TextOperationAction expandAction;
  private final TextOperationAction collapseAction;
  private final BaseEditorAction expandChildrenAction;
  private final BaseEditorAction collapseChildrenAction;
  private final ExpandAllFoldingAction expandAllAction;
  private final TextOperationAction collapseAllAction;
  private final ProjectionModeUpdateAction restoreAction;
  
  /**
   * Kept so that dispose removes the same listener instance that was added.
   */
  private final IProjectionListener projectionListener;
  
  /**
   * Creates a new projection action group that contributes the folding
   * actions to the viewer menu.
   *
   * @param editor the editor handling the view
   * @param viewer the text viewer to which the actions should be bound
   * @param scopeKey passed on to the expand/collapse children actions
   */
  public ProjectionActionGroup(ConfigurationEditor editor, ITextViewer viewer, String scopeKey)
  {
    if(viewer instanceof ProjectionViewer) {
      projectionViewer = (ProjectionViewer) viewer;

      projectionListener = new ProjectionListenerAdapter(this);
      projectionViewer.addProjectionListener(projectionListener);

      expandAllAction = new ExpandAllFoldingAction(bundle, "Projection.ExpandAll.", editor);
      expandAllAction.setActionDefinitionId("org.eclipse.ui.edit.text.folding.expand_all");
      editor.setAction("FoldingExpandAll", expandAllAction);

      // TextOperationAction runs the given ProjectionViewer operation on the editor's target, and
      // the final true lets it run on read-only text.
      collapseAllAction = new TextOperationAction(bundle, "Projection.CollapseAll.", editor, ProjectionViewer.COLLAPSE_ALL, true);
      collapseAllAction.setActionDefinitionId("org.eclipse.ui.edit.text.folding.collapse_all");
      editor.setAction("FoldingCollapseAll", collapseAllAction);

      expandAction = new TextOperationAction(bundle, "Projection.Expand.", editor, ProjectionViewer.EXPAND, true);
      expandAction.setActionDefinitionId("org.eclipse.ui.edit.text.folding.expand");
      editor.setAction("FoldingExpand", expandAction);

      collapseAction= new TextOperationAction(bundle, "Projection.Collapse.", editor, ProjectionViewer.COLLAPSE, true);
      collapseAction.setActionDefinitionId("org.eclipse.ui.edit.text.folding.collapse");
      editor.setAction("FoldingCollapse", collapseAction);

      // The two children actions share one class and both receive scopeKey. They differ only in
      // prefix, command id and the last argument: true for the expand variant, false for the
      // collapse variant.
      expandChildrenAction = new ExpandCollapseChildrenAction(bundle,
                                                              "Projection.ExpandChildren.",
                                                              editor,
                                                              scopeKey,
                                                              true);
      expandChildrenAction.setActionDefinitionId("com.ralletix.ui.configuration.editor.expand-children");
      editor.setAction("FoldingExpandChildren", expandChildrenAction);

      collapseChildrenAction = new ExpandCollapseChildrenAction(bundle,
                                                                "Projection.CollapseChildren.",
                                                                editor,
                                                                scopeKey,
                                                                false);
      collapseChildrenAction.setActionDefinitionId("com.ralletix.ui.configuration.editor.collapse-children");
      editor.setAction("FoldingCollapseChildren", collapseChildrenAction);
      
      // The restore action gets this group so that its enablement can read the viewer's projection
      // mode.
      restoreAction =
          new RestoreProjectionAction(this, bundle, "Projection.Restore.", editor);
      restoreAction.setActionDefinitionId("org.eclipse.ui.edit.text.folding.restore");
      editor.setAction("FoldingRestore", restoreAction);
    }
    else {
      // Final fields must be assigned on every path, so the non-projection case sets them to null.
      expandAllAction = null;
      collapseAllAction = null;
      expandAction = null;
      collapseAction = null;
      expandChildrenAction = null;
      collapseChildrenAction = null;
      restoreAction = null;
      projectionListener = null;
    }
  }
  
  /**
   * Returns whether this action group is enabled.
   *
   * @return <code>true</code> if this action group is enabled
   */
  protected boolean isEnabled() {
    // True only while a ProjectionViewer is held: false from the start for other viewers, and
    // false after dispose.
    if (projectionViewer != null) {
      return true;
    }
    
    return false;
  }
  
  @Override
  public void dispose()
  {
    if(isEnabled()) {
      projectionViewer.removeProjectionListener(projectionListener);
      // After this, isEnabled is false, so later update or fillMenu calls do nothing.
      projectionViewer = null;
    }
    super.dispose();
  }
  
  protected void update()
  {
    if(isEnabled()) {
      // Each expand and collapse action recomputes its own state against the current viewer.
      expandAction.update();
      expandChildrenAction.update();
      expandAllAction.update();
      collapseAction.update();
      collapseChildrenAction.update();
      collapseAllAction.update();
    }
  }
  
  public void fillMenu(IMenuManager menu) {
    if(isEnabled()) {
      // The actions are refreshed before being added so the menu shows their current enablement.
      // The items follow the order of the add calls below.
      update();
      menu.add(expandAllAction);
      menu.add(expandChildrenAction);
      menu.add(expandAction);
      menu.add(collapseAction);
      menu.add(collapseChildrenAction);
      menu.add(collapseAllAction);
      menu.add(restoreAction);
    }
  }
  
  /*
   * @see ActionGroup#updateActionBars()
   */
  @Override
  public void updateActionBars()
  {
    // Action bar updates reuse the same refresh that the projection listener triggers.
    update();
  }
}
