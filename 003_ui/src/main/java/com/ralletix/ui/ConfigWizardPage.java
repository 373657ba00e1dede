package com.ralletix.ui;

import org.eclipse.jface.wizard.IWizardPage;

import com.ralletix.core.CommitOptions;

/**
 * The wizard's page needed for configurations.
 */
public interface ConfigWizardPage extends IWizardPage {

	/**
	 * Returns the help context ID for providing help on this settings page.
	 * 
	 * @return the help context ID
	 */
	public abstract String getHelpContext();

	/**
	 * Returns the handler holding this page's settings.
	 */
	public abstract FileCommitHandler getSettings();

	/**
	 * Gives the page the options it is to edit.
	 */
	public abstract void setTarget(CommitOptions target);

	/**
	 * Returns the wizard this page selects from.
	 */
	public abstract SaveRoutersWizard getSelection();

}
