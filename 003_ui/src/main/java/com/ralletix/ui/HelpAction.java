package com.ralletix.ui;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.BaseSelectionListenerAction;

import com.ralletix.core.CoreErrorAdapter;
import com.ralletix.core.Strings;

/**
 * Action that opens help content when the help context id
 * is set for the selected item.
 */
public class HelpAction
extends BaseSelectionListenerAction {

  public HelpAction() {
    super("&Help");
  }

  @Override
  public void run() {
    openSelectionHelp(getStructuredSelection());
  }

  @Override
  protected boolean updateSelection(IStructuredSelection selection) {
    String helpId = getSelectionHelpContextId(selection);
    return Strings.isNotEmpty(helpId);
  }


  /**
   * Returns the help context id of the first element in the current
   * selection, if it adapts to the right type, else <code>null</code>.
   */
  private static String getSelectionHelpContextId(IStructuredSelection selection) {
    String helpContextId = null;

    if (!selection.isEmpty()) {
      // Any element adapting to CoreErrorAdapter qualifies. Elements without an adapter or help id
      // leave the action disabled.
      CoreErrorAdapter adapter =
          Adapters.getAdapter(selection.getFirstElement(), CoreErrorAdapter.class);
      if (adapter != null)
        helpContextId = adapter.getHelpContextId();
    }

    return helpContextId;
  }


  /**
   * Displays the help context resolved from the <b>first</b> element
   * of the given <code>selection</code>.
   *
   * @see HelpDisplay
   */
  public static void openSelectionHelp(IStructuredSelection selection) {
    // Only the first element's help is shown, and nothing happens when no id resolves.
    String helpContextId = getSelectionHelpContextId(selection);
    if (Strings.isNotEmpty(helpContextId))
      HelpDisplay.displayHelp2(helpContextId);
  }
}
