/*
 * Holds one-time informational messages as enum constants, each with a title and text. showMessage
 * opens an information dialog with a "Don't show this message again" toggle tied to a preference
 * store key equal to the constant's name. Once that key holds "always", later calls skip the
 * dialog.
 */
package com.ralletix.ui;

import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;

import com.ralletix.core.Strings;

/**
 * Interactive help table - extends {@code HelpableOption} with {@link #showMessage} to
 * display messages until the user turns them off.
 */
public enum ToggleMessage implements HelpableOption {

    /** When comparing to commit history - explain the double click action. */
    COMPARE_TO_COMMIT_HISTORY(
            "Compare to Commit History",
            "Now double-click on the commit history version to compare to");

    private final String title;
    private final String displayName;
    private final String helpContextId;
    private final boolean includePartTitleFlag;

    /**
     * This two-argument form passes no help context and a false part-title flag.
     */
    private ToggleMessage(String title, String description) {
        this(title, description, null, false);
    }

    private ToggleMessage(String title, String description, String helpContextId,
                          boolean includePartTitleInHelpId) {
        // A null title or description fails during enum initialisation with a NullPointerException
        // naming the class.
        if (title == null)
            throw new NullPointerException(getClass().getSimpleName()
                + ": missing title");
        this.title = title;
        if (description == null)
            throw new NullPointerException(getClass().getSimpleName()
                + ": missing displayName");
        this.displayName = description;
        this.helpContextId = null;
        this.includePartTitleFlag = false;
    }

    public final String getTitle() { return title; }

    public final boolean includePartTitle() { return includePartTitleFlag; }

    public final String getDisplayName() { return displayName; }

    public final boolean hasHelpContext() { return Strings.isNotEmpty(getHelpContextId()); }

    public final String getHelpContextId() { return helpContextId; }

    public static void showMessage(HelpableOption we, Shell shell,
                                   IPreferenceStore prefs) {
        // The key is the constant's name, so renaming a constant loses any stored choice for it.
        String pref = prefs.getString(we.name());
        // Only the exact value "always" suppresses the dialog; a missing key or any other value
        // shows it.
        if (!"always".equals(pref)) {
            // The toggle starts unchecked; with a store and key given, the dialog writes "always"
            // under we.name() when the user ticks it and confirms.
            MessageDialogWithToggle.openInformation(shell, we.getTitle(),
                we.getDisplayName(),
                "Don't show this message again", false, prefs, we.name());
        }
    }
}
