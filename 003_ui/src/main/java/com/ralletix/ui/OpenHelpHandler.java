package com.ralletix.ui;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IMarker;

import com.ralletix.core.Strings;

/**
 * Action handler that opens help content for the current marker selection.
 * The Marker is retrieved from the command {@link ExecutionEvent execution
 * event}'s current selection.
 */
public class OpenHelpHandler
  extends AbstractHandler
  implements IHandler {


  /**
   * {@inheritDoc}
   *
   * The given execution event's current selection's first element
   * is adapted to {@link IMarker}.
   */
  @Override
  public Object execute(ExecutionEvent event) {
    IMarker marker = SelectionAdapters.getAdaptedSelection(IMarker.class, event);

    // A marker that was deleted since the selection was made is skipped silently. The handler
    // always returns null.
    if (marker != null && marker.exists()) {
      String ref = marker.getAttribute("help-context-id", null);
      if (Strings.isNotEmpty(ref))
        HelpDisplay.displayHelp2(ref);
    }

    return null;
  }
}
