package com.ralletix.core;

/**
 * Where the text of a configuration editor comes from: the configuration as read (and the model
 * parsed from it), the local and remote texts, and the state of their reconciling.
 */
public interface ConfigurationSource {

	/** @return the text to edit */
	String getText();

	/** @return the type of the configuration */
	RalletixConfigurationType getType();

	/** @return the model of the configuration as read, before any edit, or null */
	ConfigurationModel getOriginalModel();

	/** @return the text kept locally */
	String getLocalSource();

	/** @return the text on the device */
	String getRemoteSource();

	/** @return true when the local and remote texts both changed */
	boolean hasConflict();

	/** @return true when edits wait to be saved */
	boolean hasPendingEdits();

	/** @return true while a question to the user about the texts is open */
	boolean isQuestionWaiting();

	/** @param waiting true while a question to the user about the texts is open */
	void setQuestionWaiting(boolean waiting);

	/** @return the routers the session of this configuration knows of, or null when it has none */
	RouterRegistry getRouterRegistry();
}
