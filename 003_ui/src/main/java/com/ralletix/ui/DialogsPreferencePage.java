/*
 * Builds a preference page with four stacked groups, each holding one integer field that bounds
 * how many recent entries a dialog keeps. These are recent commands, edit paths, commit options
 * and searches. Values go to the plugin's preference store under names such as
 * "RecentCommitOptionsLimit", which AbstractPreviousOptionsPage reads to set the capacity of its
 * options history. addLimitField creates each editor with a five-character limit, a 0..1000 range
 * and a help key. After all groups are filled, each group's grid is set to equal column widths and
 * the dialog font is applied.
 */
package com.ralletix.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Set size limit for recent commands, edit paths, commit options and searches.
 *
 */
public class DialogsPreferencePage extends FieldEditorPreferencePage implements
    IWorkbenchPreferencePage {

    /**
     * The class name serves as the page identifier.
     */
    public static final String PAGE_ID =
        DialogsPreferencePage.class.getName();

    /** Help key for the recent commands limit field. */
    public static final String RECENT_COMMANDS_LIMIT_KEY =
        "recentCommandsLimit";

    /** Help key for the recent edit paths limit field. */
    public static final String RECENT_EDIT_PATHS_LIMIT_KEY =
        "recentEditPathsLimit";

    /**
     * Help key only; the preference it labels is stored under "RecentCommitOptionsLimit", with a
     * capital R.
     */
    public static final String RECENT_COMMIT_OPTIONS_LIMIT_KEY =
        "recentCommitOptionsLimit";

    public static final String RECENT_SEARCHES_LIMIT_KEY =
        "recentSearchesLimit";

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpId());
    }

    @Override
    protected void createFieldEditors() {
        final Composite parent = getFieldEditorParent();
        GridLayout layout;
        layout = new GridLayout();
        // A single column stacks the four groups vertically, each filling the page width.
        layout.numColumns = 1;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        parent.setLayout(layout);

        // Commands
        Group commandsGroup = new Group(parent, SWT.NONE);
        commandsGroup.setText("&Run Router Command");
        commandsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The second argument is the preference name and the last is the help key; they differ
        // only in the case of the first letter.
        addLimitField(commandsGroup, "RecentCommandsLimit",
                "Number of recent commands", RECENT_COMMANDS_LIMIT_KEY);

        // Edit paths
        Group editPathsGroup = new Group(parent, SWT.NONE);
        editPathsGroup.setText("&Goto Edit Path");
        editPathsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        addLimitField(editPathsGroup, "RecentEditPathsLimit",
                "Number of recent edit paths", RECENT_EDIT_PATHS_LIMIT_KEY);

        // Commit Options
        Group commitOptionsGroup = new Group(parent, SWT.NONE);
        commitOptionsGroup.setText("&Save and Commit");
        commitOptionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // AbstractPreviousOptionsPage reads this exact name with getInt to cap its commit options
        // history, so changing it here silently detaches that limit.
        addLimitField(commitOptionsGroup, "RecentCommitOptionsLimit",
                "Number of recent commit options", RECENT_COMMIT_OPTIONS_LIMIT_KEY);

        // Searches
        Group searchesGroup = new Group(parent, SWT.NONE);
        searchesGroup.setText("Searc&hes");
        searchesGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        addLimitField(searchesGroup, "RecentSearchesLimit",
                "Number of recent searches", RECENT_SEARCHES_LIMIT_KEY);
        
        // make the columns of each group equal width
        GridLayout groupLayout = (GridLayout) commandsGroup.getLayout();
        groupLayout.makeColumnsEqualWidth = true;
        groupLayout = (GridLayout) editPathsGroup.getLayout();
        groupLayout.makeColumnsEqualWidth = true;
        groupLayout = (GridLayout) commitOptionsGroup.getLayout();
        groupLayout.makeColumnsEqualWidth = true;
        groupLayout = (GridLayout) searchesGroup.getLayout();
        groupLayout.makeColumnsEqualWidth = true;
        // The dialog font is applied before the final layout so sizes are computed with the font
        // actually shown.
        Dialog.applyDialogFont(parent);

        parent.layout(true);
    }

    private void addLimitField(Group parent, String name, String text,
                               String id) {
        IntegerFieldEditor limit =
            new IntegerFieldEditor(name, text, parent, 5);
        addField(limit);
        // A value outside 0..1000, or one that isn't an integer, makes the editor invalid and
        // blocks storing the page.
        limit.setValidRange(0, 1000);
        Text textControl = limit.getTextControl(parent);
        GridData data = new GridData();
        data.widthHint = 50;
        // Grabbing excess space lets the text column take the group's leftover width, while the
        // 50-pixel hint keeps the box itself narrow.
        data.grabExcessHorizontalSpace = true;
        textControl.setLayoutData(data);
        HelpUtil.setHelpAndKey(textControl, getHelpId(), id);
    }

    @Override
    protected IPreferenceStore doGetPreferenceStore() {
        return RalletixUi.getDefault().getPreferenceStore();
    }

    @Override
    public void init(IWorkbench workbench) {}

    protected String getHelpId() {
        return "com.ralletix.ui.dialogs_preferences";
    }
}
