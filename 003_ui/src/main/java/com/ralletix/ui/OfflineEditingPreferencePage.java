/*
 * Builds the offline editing preference page: a one-column radio group that picks the offline edit
 * mode, and a check box for caching router help. The field-editor base class loads both from the
 * plugin's preference store and saves them back. The workbench calls createControl, which builds
 * the editors through the superclass and then attaches the page help context; each editor's
 * control also gets its own help key.
 */
package com.ralletix.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

import com.ralletix.core.OfflineMode;

public class OfflineEditingPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
  public static final String PAGE_ID = OfflineEditingPreferencePage.class.getName();
  public static final String OFFLINE_ROUTER_HELP = "offlineRouterHelp";
  public static final String OFFLINE_EDIT_MODE = "offlineEditMode";

  /**
   * Built from all OfflineMode constants; its display name table supplies the labels and values of
   * the radio buttons.
   */
  private LabeledItems<OfflineMode> editModes = new LabeledItems<OfflineMode>(OfflineMode.values());
  
  @Override
  public void createControl(Composite parent) {
    super.createControl(parent);
    PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getPageId());
  }

  @Override
  protected void createFieldEditors() {
    Composite panel = getFieldEditorParent();
    GridLayout gl = new GridLayout();
    gl.numColumns = 1;
    gl.marginWidth = 0;
    gl.marginHeight = 0;
    gl.horizontalSpacing = 0;
    panel.setLayout(gl);
    
    // The stored default for OfflineEditMode is an OfflineMode name, and the radio group selects
    // the button whose value equals the stored string, so the table's values must be those names
    // for a button to start selected.
    RadioGroupFieldEditor field =
                            new RadioGroupFieldEditor("OfflineEditMode", "&Offline edit mode", 1, editModes.getDisplayNameTable(),
                                                      panel, true); 
    addField(field);
    HelpUtil.setHelpAndKey(field.getRadioBoxControl(panel), getPageId(), OFFLINE_EDIT_MODE);
    
    Group gr = new Group(panel, SWT.NONE);
    gr.setText("Router Help");
    gr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // The key matches the OfflineRouterHelp default of true that RalletixPreferenceInitializer
    // sets.
    BooleanFieldEditor boolField = new BooleanFieldEditor("OfflineRouterHelp", "&Cache router help for offline editing", gr);
    addField(boolField);
    HelpUtil.setHelpAndKey(boolField.getDescriptionControl(gr), getPageId(), OFFLINE_ROUTER_HELP);
    
    Dialog.applyDialogFont(panel);
    panel.layout(true);
  }
  
  @Override
  protected IPreferenceStore doGetPreferenceStore() {
    return RalletixUi.getDefault().getPreferenceStore();
  }
  
  public void init(IWorkbench workbench) {
    // We do nothing - no need to implement this method
    // since we don't use the workbench.
  }
  
  protected String getPageId() {
    return "com.ralletix.ui.offline_editing_preferences";
  }
}
