/*
 * Opens an editor on the given page for each Commit in the selection and ignores other elements.
 * For each commit it loads the router configuration of the owner's device, asks the matching
 * EditRouterProxy to resolve an edit input for that commit, and opens that input with the proxy's
 * editor id; commits that resolve to no input are skipped.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.BaseSelectionListenerAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.Commit;
import com.ralletix.core.RouterInfo;
import com.ralletix.core.LogLevel;

/**
 * Opens an editor for each selected commit.
 */
public class OpenEditorAction
  extends BaseSelectionListenerAction {

  private static final Logger logger = LoggerFactory.getLogger(OpenEditorAction.class.getName());
  private final IWorkbenchPage page;


  /**
   * @param page the page in which the editor will show
   */
  public OpenEditorAction(IWorkbenchPage page) {
    super("&Open");

    if (page == null)
      throw new NullPointerException(getClass().getSimpleName() + ": missing page");

    this.page = page;
  }

  @Override
  public void run() {
    // One try wraps the whole loop, so the first exception is logged as a warning and the
    // remaining commits are not opened.
    try {
      IStructuredSelection selection = getStructuredSelection();
      Object[] selectedItems = selection.toArray();

      for (int j = 0; j < selectedItems.length; j++)
        if (selectedItems[j] instanceof Commit) {
          Commit commit = (Commit)selectedItems[j];
          RouterInfo router = commit.getOwner().getDevice();
          Router routerConfig = RouterFileUtils.loadRouter(router);
          EditRouterProxy ep = EditRouterProxy.findRouterFor(routerConfig);
          EditInput ei = ep.resolveInput(commit);
          if (ei != null) {
            String editorId = ep.getEditorId();
            page.openEditor(ei, editorId);
          }
        }
    } catch (Exception e) {
      RalletixUi.log(logger, LogLevel.WARN, e);
    }
  }
}
