/*
 * Stand-in for a device plug-in's commit options page of the Save and Commit and Rollback wizards.
 */
package com.ralletix.stub.textrouter;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.ralletix.core.CommitOptions;
import com.ralletix.ui.ConfigWizardPage;
import com.ralletix.ui.FileCommitHandler;
import com.ralletix.ui.SaveRoutersWizard;

/**
 * The commit options of the text routers: a comment, and the minutes within which a commit must
 * be confirmed (0 for a plain commit). Named by the device type, as the wizard keys its pages.
 */
class TextCommitPage extends WizardPage implements ConfigWizardPage {

	private CommitOptions target = new CommitOptions();

	private Text comment;

	private Text confirmMinutes;

	TextCommitPage() {
		super(TextRouterConfigurator.TYPE);
		setTitle("Text router commit options"); //$NON-NLS-1$
		setDescription("The comment logged with the commit on the router, and the minutes to confirm it in"); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		new Label(container, SWT.NONE).setText("Comment"); //$NON-NLS-1$
		comment = new Text(container, SWT.BORDER);
		comment.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(container, SWT.NONE).setText("Confirm within minutes (0: no confirm)"); //$NON-NLS-1$
		confirmMinutes = new Text(container, SWT.BORDER);
		confirmMinutes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		setControl(container);
		setTarget(target);
	}

	public String getHelpContext() {
		return getSelection().isCloseAllowed() ? "com.ralletix.ui.rollback_routers_options" //$NON-NLS-1$
				: "com.ralletix.ui.save_routers_options"; //$NON-NLS-1$
	}

	/**
	 * @return the handler of the options shown, which makes the commit jobs of the text routers
	 */
	public FileCommitHandler getSettings() {
		CommitOptions options = new CommitOptions();
		options.setConnectionId(getName());
		options.setComment(comment == null ? target.getComment() : comment.getText());
		options.setConfirmMinutes(confirmMinutes == null ? target.getConfirmMinutes()
				: Integer.parseInt("0" + confirmMinutes.getText().trim())); //$NON-NLS-1$
		return new TextCommitHandler(getSelection(), options);
	}

	public void setTarget(CommitOptions target) {
		this.target = target;
		if (comment != null) {
			comment.setText(target.getComment() == null ? "" : target.getComment()); //$NON-NLS-1$
			confirmMinutes.setText(String.valueOf(target.getConfirmMinutes()));
		}
	}

	public SaveRoutersWizard getSelection() {
		return (SaveRoutersWizard) getWizard();
	}
}
