/*
 * Builds a flat preference page with two integer fields for the connection and disconnect timeouts
 * in milliseconds, both saved in the plugin's preference store. createFieldEditors lays each label
 * and text box side by side in a two-column grid. addTimeoutField creates and registers each
 * editor, caps its range and attaches a help key. After a successful OK, performOk asks the plugin
 * to reset its connection preferences so the stored values are used.
 */
package com.ralletix.ui;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Set text field for default connection preferences.
 */
public class ConnectionPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * These are help keys for the text boxes, not preference names; the values themselves are
     * stored under "connectionTimeoutMillis" and "disconnectTimeoutMillis".
     */
    public static final String CONNECTION_TIMEOUT_KEY = "connectionTimeout";
    public static final String DISCONNECT_TIMEOUT_KEY = "disconnectTimeout";

    /** Create instance */
    public ConnectionPreferencePage() {
        // With FLAT the base page does not adjust the parent's grid, so createFieldEditors must
        // set the two-column layout itself.
        super(FieldEditorPreferencePage.FLAT);
    }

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
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        parent.setLayout(layout);
        // The preference name, the help key and the label are passed separately, so renaming one
        // does not change the others.
        addTimeoutField(parent, "connectionTimeoutMillis",
                        CONNECTION_TIMEOUT_KEY,
                        "Default &connection timeout (ms)");
        addTimeoutField(parent, "disconnectTimeoutMillis",
                        DISCONNECT_TIMEOUT_KEY, "Di&sconnect timeout (ms)");
        parent.layout(true);
    }

    private void addTimeoutField(Composite parent, String name, String id,
                                 String text) {
        IntegerFieldEditor millis = new IntegerFieldEditor(name, text, parent);
        addField(millis);
        // 2 * 60 * 1000 = 120000 ms, two minutes; a value outside 0..120000, or one that isn't a
        // number, marks the editor invalid and the page cannot be stored.
        millis.setValidRange(0, 2 * 60 * 1000);
        Text textControl = millis.getTextControl(parent);
        GridData data = new GridData();
        // Fixed width hint of 50 pixels so the box fits a six-digit number without stretching
        // across the page.
        data.widthHint = 50;
        textControl.setLayoutData(data);
        HelpUtil.setHelpAndKey(textControl, getHelpId(), id);
    }

    @Override
    protected IPreferenceStore doGetPreferenceStore() {
        return RalletixUi.getDefault().getPreferenceStore();
    }

    @Override
    public void init(IWorkbench workbench) {}

    @Override
    public boolean performOk() {
        if (super.performOk()) {
            // The reset runs only after the base has stored the field values; returning false
            // leaves the dialog open with nothing reset.
            RalletixUi.getDefault().resetConnectionPreferences();
            return true;
        }
        return false;
    }

    protected String getHelpId() {
        return "com.ralletix.ui.connections_preferences";
    }
}
