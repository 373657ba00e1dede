/*
 * Opens an editor on the given page for each selected IMarker that still exists, through
 * IDE.openEditor with activation, which opens the marker's resource and goes to the marker.
 * Elements that are not markers are ignored.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.BaseSelectionListenerAction;
import org.eclipse.ui.ide.IDE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

/**
 * Opens an editor for resources pointed to by markers.
 */
public class OpenMarkerAction
extends BaseSelectionListenerAction {

  private static final Logger logger = LoggerFactory.getLogger(OpenMarkerAction.class.getName());
  private final IWorkbenchPage page;


  /**
   * @param page the page in which the editor will show
   */
  public OpenMarkerAction(IWorkbenchPage page) {
    super("&Open");

    if (page == null)
      throw new NullPointerException(getClass().getSimpleName() + ": missing page");

    this.page = page;
  }


  @Override
  public void run() {
    // Only PartInitException is caught; it is logged as a warning and ends the loop, so later
    // markers stay unopened.
    try {
      IStructuredSelection selection = getStructuredSelection();
      Object[] selectedItems = selection.toArray();

      for (int j = 0; j < selectedItems.length; j++)
        if (selectedItems[j] instanceof IMarker) {
          IMarker marker = (IMarker) selectedItems[j];
          // Markers deleted since the selection was made are skipped.
          if (marker.exists())
            IDE.openEditor(page, (IMarker)marker, true);
        }
    } catch (PartInitException e) {
      RalletixUi.log(logger, LogLevel.WARN, e);
    }
  }
}
