/*
 * Builds a preference page with one check box that decides whether the Router Command view is
 * detached to its own window, kept in the plug-in's preference store. The
 * FieldEditorPreferencePage base loads, resets and saves the field editor's value; this class only
 * lays out the control, picks the store and attaches help ids.
 */
package com.ralletix.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class DetachedViewPreferencePage extends FieldEditorPreferencePage implements
    IWorkbenchPreferencePage {
  public static final String PAGE_ID = DetachedViewPreferencePage.class.getName();

  public static final String DETACHED_VIEW_KEY = "detachToOwnView";

  @Override
  public void createControl(Composite parent) {
    super.createControl(parent);
    // Help is bound after the base class has created the control, since getControl() returns null
    // before that.
    PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpContextId());
  }

  @Override
  protected void createFieldEditors() {
    Composite fieldEditorParent;
    GridLayout layout = new GridLayout();
    (fieldEditorParent = getFieldEditorParent()).setLayout(layout);
    layout.numColumns = 1;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.horizontalSpacing = 0;

    Group group;
    (group = new Group(fieldEditorParent, 0)).setText("Show in own view");
    group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    BooleanFieldEditor editor;
    // The value is stored under "DetachedRouterCommandView"; DETACHED_VIEW_KEY serves only as the
    // help key of the editor's label.
    addField(editor = new BooleanFieldEditor(
        "DetachedRouterCommandView", "Detach Router Command view to &own window", group));

    HelpUtil.setHelpAndKey(editor.getDescriptionControl(group),
        getHelpContextId(), DETACHED_VIEW_KEY);

    Dialog.applyDialogFont(fieldEditorParent);
    fieldEditorParent.layout(true);
  }

  @Override
  protected IPreferenceStore doGetPreferenceStore() {
    return RalletixUi.getDefault().getPreferenceStore();
  }

  @Override
  public void init(IWorkbench workbench) {
  }

  protected String getHelpContextId() {
    return "com.ralletix.ui.router_status_preferences";
  }
}
