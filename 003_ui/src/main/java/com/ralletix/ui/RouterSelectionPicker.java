/*
 * Router chooser built on the common-viewer selection dialog. The viewer shows the workspace root,
 * and an optional preselected router is revealed and selected once the dialog area exists. Each
 * selection change revalidates, so only a router counts as a valid choice. When the dialog
 * computes its result, it keeps the first selected element if that element is a router.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog for selecting a router from a hierarchical list.
 * 
 */
public class RouterSelectionPicker extends RouterSelectionDialog {

   /**
    * The class name serves as the common viewer id, which picks the navigator content and actions
    * bound to this viewer.
    */
   public static final String VIEWER_ID = RouterSelectionPicker.class.getName();

   /**
    * Help key attached to the router tree together with the help context id.
    */
   public static final String selectRouter = "selectRouter";

   /**
    * @param shell
    * @param title
    */
   public RouterSelectionPicker(Shell shell, String title) {
      super(shell);
      setTitle(title);
   }

   /**
    * Read only in createDialogArea, so setPreselectedRouter has an effect only when called before
    * the dialog area is built.
    */
   private Router preselectedRouter;

   @Override
   protected Control createDialogArea(Composite parent) {
      Control dialogArea = super.createDialogArea(parent);

      // expandToLevel with level 0 reveals the router's ancestors without expanding the router
      // itself; the router is then selected.
      if (preselectedRouter != null) {
         TreePath treePath = RouterFileUtils.getTreePath(preselectedRouter);
         getCommonViewer().expandToLevel(treePath, 0);
         getCommonViewer().setSelection(new TreeSelection(treePath));
      }
      HelpUtil.setHelpAndKey(getCommonViewer().getTree(), getHelpContextId(), selectRouter);

      return dialogArea;
   }

   protected String getMessage() {
      return "Select router";
   }

   @Override
   protected String getViewerId() {
      return VIEWER_ID;
   }

   @Override
   protected Object getViewerInput() {
      return ResourcesPlugin.getWorkspace().getRoot();
   }

   /**
    * Validate the selection. Only a selected router is valid.
    */
   @Override
   protected void validate() {
      Status status;
      // A router selection gives the shared OK status; anything else, including an empty
      // selection, gives an error that updateStatus shows in the status line.
      if (findSelectedRouter() != null) {
         status = QuickInsertDialog.OK_STATUS;
      }
      else {
         status = new Status(IStatus.ERROR, "com.ralletix.ui", "Please select a router");
      }
      updateStatus(status);
   }

   private Router findSelectedRouter() {
      IStructuredSelection selection = (IStructuredSelection)getCommonViewer().getSelection();
      // Only the first element matters; a selection that starts with a non-router element is
      // invalid.
      if (!selection.isEmpty() && selection.getFirstElement() instanceof Router) {
         return (Router)selection.getFirstElement();
      }
      return null;
   }

   @Override
   protected void computeResult() {
      // Recomputed from the viewer rather than taken from validate, so the result matches the
      // final selection; it is null when no router is selected.
      selectedRouter = findSelectedRouter();
   }

   private Router selectedRouter;

   /**
    * @return the selected router, or null if none
    */
   public Router getSelectedRouter() {
      return this.selectedRouter;
   }

   @Override
   protected String getHelpContextId() {
      return null;
   }

   public void setPreselectedRouter(Router preselectedRouter) {
      this.preselectedRouter = preselectedRouter;
   }
}
