/*
 * Defines the questions shown when configuration changes were made offline, and asks them with a
 * Yes/No dialog whose answer can be remembered. askQuestion first reads the option's stored value:
 * "always" or "never" answers at once, and anything else shows a MessageDialogWithToggle that
 * writes its own choice back to the store when the toggle is ticked. Each constant supplies the
 * title, question text and help context id that the dialog uses.
 */
package com.ralletix.ui;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.Strings;

public enum OfflineEditDecision implements HelpableOption
{
  EDITED_OFFLINE_NO_CONFLICT("Offline edit mode", "You have saved changes to this configuration while offline.\nDo you want to keep these changes?", "com.ralletix.ui.edited_offline_no_conflict", true), 

  EDITED_OFFLINE_CONFLICT("Offline edit mode", "While you were offline, the configuration has also been changed on the router.\nDo you want to compare this with your changes?", "com.ralletix.ui.edited_offline_conflict", true);

  private final String title, displayName, helpContextId;

  private final boolean includeTitle;
  
  private static final Logger logger = LoggerFactory.getLogger(OfflineEditDecision.class);

  /**
   * Title and display name are required; the help context id is stored unchecked.
   */
  private OfflineEditDecision(String title, String displayName, String helpContextId, boolean includePartTitle) {
    if (title == null)
      throw new NullPointerException(getClass().getSimpleName() + ": missing title");
    this.title = title;

    if (displayName == null)
      throw new NullPointerException(getClass().getSimpleName() + ": missing displayName");
    this.displayName = displayName;

    this.helpContextId = helpContextId;
    this.includeTitle = true;
  }

  @Override
  public final String getTitle() {
    return this.title;
  }

  @Override
  public final boolean includePartTitle() {
    return this.includeTitle;
  }

  @Override
  public final String getDisplayName() {
    return this.displayName;
  }

  @Override
  public final boolean hasHelpContext() {
    return Strings.isNotEmpty(getHelpContextId());
  }

  @Override
  public final String getHelpContextId() {
    return this.helpContextId;
  }

  /**
   * Returns TRUE for Yes, FALSE for No and null when the dialog ends any other way; the option's
   * name() is the preference key read here and written by the dialog.
   */
  public static Boolean askQuestion(HelpableOption helpableOption, IWorkbenchPart workbenchPart, IPreferenceStore preferenceStore) 
  {
    String str;
    if ("always".equals(str = preferenceStore.getString(helpableOption.name()))) {
      return Boolean.TRUE;
    }
    if ("never".equals(str)) {
      return Boolean.FALSE;
    }

    // Activates the part whose shell will own the dialog before asking.
    workbenchPart.getSite().getPage().activate(workbenchPart);
    String[] buttonLabels;
    // the Help button is dropped when there is no help context
    int i = (buttonLabels = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.HELP_LABEL }).length - (helpableOption.hasHelpContext() ? 0 : 1);
    // For example, with no help context i is 3 - 1 = 2, so copyOf keeps Yes and No.
    buttonLabels = Arrays.copyOf(buttonLabels, i);

    do
    {
      Shell shell;
      MessageDialogWithToggle messageDialogWithToggle = new MessageDialogWithToggle(shell = workbenchPart.getSite().getShell(), getDialogTitle(helpableOption, workbenchPart), null, helpableOption.getDisplayName(), 3, buttonLabels, 0, "Remember my decision", false);

      // With the toggle ticked, the dialog stores "always" after Yes or "never" after No under
      // this key, which the early returns above then pick up on later calls.
      messageDialogWithToggle.setPrefStore(preferenceStore);
      messageDialogWithToggle.setPrefKey(helpableOption.name());

      // The codes 2, 3 and 17 are the ids JFace gives the Yes, No and Help labels; Help shows the
      // help and the loop rebuilds the dialog, because pressing any button closes it.
      switch (i = messageDialogWithToggle.open()) {
        case 2:
          return Boolean.TRUE;
        case 3:
          return Boolean.FALSE;
        case 17:
          HelpDisplay.displayHelp2(helpableOption.getHelpContextId()); break;
      }
    }
    while (17 == i);
    // Any other return code ends the loop here and is only logged.
    logger.debug("{}: returnCode={}", helpableOption.name(), Integer.valueOf(i));
    return null;
  }

  /**
   * With includePartTitle the title becomes "<part title>: <option title>", e.g. "Router A:
   * Offline edit mode"; a null part is then rejected.
   */
  private static String getDialogTitle(HelpableOption helpableOption, IWorkbenchPart workbenchPart) {
    if (helpableOption.includePartTitle()) {
      if (workbenchPart == null) {
        throw new IllegalStateException(String.format("Trying to show message including part title with no part: %s", new Object[] { helpableOption.getDisplayName() }));
      }
      return String.format("%s: %s", new Object[] { workbenchPart.getTitle(), helpableOption.getTitle() });
    }
    return helpableOption.getTitle();
  }
}
