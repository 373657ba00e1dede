package com.ralletix.core;

import java.util.List;

/**
 * The source of the proposals of a command prompt.
 */
public interface CommandCatalog {

	/**
	 * @param text a command text
	 * @return the text with its alias replaced by the command it stands for
	 */
	String resolveAlias(String text);

	/**
	 * @param text     the text typed
	 * @param proposal the proposal taken
	 * @return the text the input becomes
	 */
	String getCompletionText(String text, CompletionProposal proposal);

	/**
	 * @param text the text typed
	 * @return the text of the level above the one typed, followed by a space, or an empty text
	 */
	String getParentPrefix(String text);

	/**
	 * @param commandText a command text
	 * @return true when the command can be sent as it is
	 */
	boolean isCommandComplete(String commandText);

	/**
	 * @param text the text typed
	 * @return the proposals for it
	 */
	List<CompletionProposal> getProposals(String text);

	/** @return the text last asked proposals for */
	String getLastInput();

	/** @return the message of the last request, or null */
	CoreErrorAdapter getLastMessage();

	/** @return the pins of the commands */
	PinStore getPinStore();

	/** @param target the configuration element selected */
	void partSelected(ConfigElement target);
}
