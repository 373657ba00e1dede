/*
 * Wizard dialog that lets callers add or remove shell style bits and measure a button the way the
 * dialog sizes its own buttons.
 */
package com.ralletix.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public class SaveRoutersDialog extends WizardDialog {

	public SaveRoutersDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	public void addShellStyle(int style) {
		setShellStyle(getShellStyle() | style);
	}

	public void removeShellStyle(int style) {
		setShellStyle(getShellStyle() & ~style);
	}

	public int computeButtonWidth(Button button) {
		// The larger of the standard button width, converted from dialog units, and the button's
		// preferred width, so a long label is not clipped.
		int buttonWidth = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		buttonWidth = Math.max(buttonWidth, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		return buttonWidth;
	}

	@Override
	protected Button getButton(int id) {
		return super.getButton(id);
	}

}
