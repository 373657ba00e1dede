package com.ralletix.ui;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * The wizard's page needed for reading topics.
 */
public interface TopicWizardPage extends IWizardPage {

	/**
	 * Returns the topic key for which to provide help on this page.
	 * 
	 * @return the topic key
	 */
	public abstract String getTopicKey();

}
