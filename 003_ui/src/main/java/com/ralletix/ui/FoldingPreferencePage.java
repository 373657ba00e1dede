/*
 * Builds a preference page of three check boxes for section folding, backed by the plugin's
 * preference store and laid out in a single column. createFieldEditors adds each editor to the
 * page so the field-editor base class loads and saves its value, and tags each check box with a
 * help key for context help. The workbench calls createControl, which lets the superclass build
 * the field editors before it attaches the page-level help context.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class FoldingPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
  public static final String PAGE_ID = FoldingPreferencePage.class.getName();
  /**
   * These string constants are help keys passed to HelpUtil, not the preference names the editors
   * store under.
   */
  public static final String ENABLE_SECTION_FOLDING = "enableSectionFolding";
  public static final String COLLAPSE_INACTIVE = "collapseInactive";
  public static final String COLLAPSE_WITH_ANNOTATION = "collapseWithAnnotation";

  @Override
  public void createControl(Composite parent) {
    // getControl only returns the page control after the superclass has created it, so help is
    // attached afterwards.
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
    
    BooleanFieldEditor field = new BooleanFieldEditor("EnableSectionFolding", "Enable section &folding", panel);
    addField(field);
    HelpUtil.setHelpAndKey(field.getDescriptionControl(panel), getPageId(), ENABLE_SECTION_FOLDING);
    
    // An empty label takes one row of the one-column grid, leaving a blank gap between groups.
    new Label(panel, SWT.NONE);
    
    Group gr = new Group(panel, SWT.NONE);
    gr.setText("Auto collapse");
    gr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    field = new BooleanFieldEditor("CollapseInactiveSections", "&Inactive sections", gr);
    addField(field);
    HelpUtil.setHelpAndKey(field.getDescriptionControl(gr), getPageId(), COLLAPSE_INACTIVE);
    
    new Label(panel, SWT.NONE);
    
    field = new BooleanFieldEditor("CollapseWithAnnotations", "Include a&nnotations in collapse range", panel);
    addField(field);
    HelpUtil.setHelpAndKey(field.getDescriptionControl(panel), getPageId(), COLLAPSE_WITH_ANNOTATION);
    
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
    return "com.ralletix.ui.folding_preferences";
  }
}
