package com.ralletix.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page of the configuration editor: how sections are selected, right click and hint
 * behavior, edit path wildcards and the command list limits of the hint popups. It is offered in
 * the editor's context menu preferences.
 */
public class ConfigurationPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	public static final String PAGE_ID = ConfigurationPreferencePage.class.getName();
	public static final String SELECT_SECTION = "selectSection"; //$NON-NLS-1$
	public static final String SELECT_ON_RIGHT_CLICK = "selectOnRightClick"; //$NON-NLS-1$
	public static final String TOOLTIP_HINTS = "tooltipHints"; //$NON-NLS-1$
	public static final String GOTO_EDIT_PATH_AUTO_WILDCARDS = "gotoEditPathAutoWildcards"; //$NON-NLS-1$
	public static final String COMMAND_LIMITS = "commandLimits"; //$NON-NLS-1$

	/**
	 * Pairs of label and {@link SectionSelectMode} constant name; the radio editor stores the
	 * chosen name under "SelectSection".
	 */
	private static final String[][] SECTION_SELECT_MODES = {
		{ "Place the caret at the &start of the section", SectionSelectMode.START_OF_SECTION.name() }, //$NON-NLS-1$
		{ "Select the &whole section", SectionSelectMode.WHOLE_SECTION.name() }, //$NON-NLS-1$
		{ "&Toggle between the two on each navigation", SectionSelectMode.TOGGLE.name() } //$NON-NLS-1$
	};

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// This runs after super.createControl because the page control exists only then; the whole
		// page gets the page's help context.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getPageId());
	}

	@Override
	protected void createFieldEditors() {
		Composite panel = getFieldEditorParent();
		GridLayout gl = new GridLayout();
		// A single column with no margins or spacing, so the field editors line up with the page
		// edge.
		gl.numColumns = 1;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 0;
		panel.setLayout(gl);

		// The store keys are these capitalized names; the lower-case constants above serve only as
		// help keys for the controls.
		RadioGroupFieldEditor selectField = new RadioGroupFieldEditor("SelectSection", //$NON-NLS-1$
			"When navigating to a section", 1, SECTION_SELECT_MODES, panel, true); //$NON-NLS-1$
		addField(selectField);
		HelpUtil.setHelpAndKey(selectField.getRadioBoxControl(panel), getPageId(), SELECT_SECTION);

		BooleanFieldEditor boolField = new BooleanFieldEditor("SelectOnRightClick", //$NON-NLS-1$
			"Move the caret to the mouse on &right click", panel); //$NON-NLS-1$
		addField(boolField);
		HelpUtil.setHelpAndKey(boolField.getDescriptionControl(panel), getPageId(), SELECT_ON_RIGHT_CLICK);

		boolField = new BooleanFieldEditor("TooltipHints", "Show key &hints in popups", panel); //$NON-NLS-1$ //$NON-NLS-2$
		addField(boolField);
		HelpUtil.setHelpAndKey(boolField.getDescriptionControl(panel), getPageId(), TOOLTIP_HINTS);

		boolField = new BooleanFieldEditor("GotoEditPathAutoWildcards", //$NON-NLS-1$
			"Add &wildcards to edit paths in Go To", panel); //$NON-NLS-1$
		addField(boolField);
		HelpUtil.setHelpAndKey(boolField.getDescriptionControl(panel), getPageId(), GOTO_EDIT_PATH_AUTO_WILDCARDS);

		Group gr = new Group(panel, SWT.NONE);
		gr.setText("Router commands in popups"); //$NON-NLS-1$
		gr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		addLimitField(gr, "CommandRepeatsMoreLimit", "Commands shown before \"&More...\":"); //$NON-NLS-1$ //$NON-NLS-2$
		addLimitField(gr, "CommandRepeatsSummaryLimit", "Commands listed in the &summary:"); //$NON-NLS-1$ //$NON-NLS-2$
		// The field editors set their own layout on the group, so the margins are added after.
		GridLayout groupLayout = (GridLayout) gr.getLayout();
		groupLayout.marginWidth = 5;
		groupLayout.marginHeight = 5;
		HelpUtil.setHelpAndKey(gr, getPageId(), COMMAND_LIMITS);

		// The dialog font is applied before the layout, so sizes are computed with it.
		Dialog.applyDialogFont(panel);
		panel.layout(true);
	}

	private void addLimitField(Composite parent, String name, String text) {
		// A text limit of 3 characters fits the largest valid value, 999.
		IntegerFieldEditor field = new IntegerFieldEditor(name, text, parent, 3);
		// At least one command, so the popups never hide every command.
		field.setValidRange(1, 999);
		addField(field);
	}

	@Override
	protected IPreferenceStore doGetPreferenceStore() {
		// Field editors load and store their values in the UI plug-in's preference store.
		return RalletixUi.getDefault().getPreferenceStore();
	}

	public void init(IWorkbench workbench) {
		// Nothing to do: the page does not use the workbench.
	}

	/**
	 * This is the help context id of the page; each control passes it to HelpUtil with its own
	 * key.
	 */
	protected String getPageId() {
		return "com.ralletix.ui.editor_preferences"; //$NON-NLS-1$
	}
}
