package com.ralletix.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.BaseSelectionListenerAction;

import com.ralletix.core.Strings;

/**
 * Action that opens help content when a help context id is set on the selected marker.
 */
public class MarkerHelpAction
extends BaseSelectionListenerAction {


  public MarkerHelpAction() {
    super("&Help");
  }

  @Override
  public void run() {
    openMarkerHelp(getStructuredSelection());
  }

  @Override
  protected boolean updateSelection(IStructuredSelection selection) {
    String helpId = getMarkerHelpContextId(selection);
    // The action is enabled only when the first selected marker carries a non-empty
    // help-context-id attribute.
    return Strings.isNotEmpty(helpId);
  }


  /**
   * Returns the "help-context-id" marker attribute if the first element
   * in the selection is an IMarker, else <code>null</code>.
   */
  private static String getMarkerHelpContextId(IStructuredSelection selection) {
    String helpContextId = null;

    // Only the first element is checked. Later markers in the selection are ignored.
    if (!selection.isEmpty()
        && selection.getFirstElement() instanceof IMarker) {
      IMarker adapter = (IMarker) selection.getFirstElement();
      helpContextId = adapter.getAttribute("help-context-id", null);
    }

    return helpContextId;
  }


  /**
   * Reads the id again from the given selection, so it can be called without an action instance
   * and does nothing if the id is missing or empty.
   */
  public static void openMarkerHelp(IStructuredSelection selection) {
    String helpContextId = getMarkerHelpContextId(selection);
    if (Strings.isNotEmpty(helpContextId))
      HelpDisplay.displayHelp2(helpContextId);
  }
}
