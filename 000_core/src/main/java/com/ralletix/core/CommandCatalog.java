package com.ralletix.core;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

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

	/**
	 * Asks the device for the proposals of a text.
	 *
	 * @param text       the text typed
	 * @param connection the connection to the device
	 * @param monitor    the progress monitor
	 * @return the proposals for the text
	 * @throws UnsupportedOperationException for a catalog that works offline only
	 */
	List<CompletionProposal> requestProposals(String text, CommitConfirmSource connection, IProgressMonitor monitor)
		throws UnsupportedOperationException;

	/**
	 * @param text the text typed
	 * @return true when the proposals of the text come from the device
	 *         ({@link #requestProposals(String, CommitConfirmSource, IProgressMonitor)}, run as a job),
	 *         false when {@link #getProposals(String)} gives them
	 */
	boolean requiresJob(String text);

	/**
	 * @param text a text kept in the history of the inputs
	 * @return the text shown for it in the list of inputs
	 */
	String toDisplayText(String text);

	/**
	 * @param command the command whose parameters are proposed, or null
	 * @throws UnsupportedOperationException for a catalog that proposes no command parameters
	 */
	void setCommand(CommandEntry command) throws UnsupportedOperationException;

	/** @return the text last asked proposals for */
	String getLastInput();

	/** @return the message of the last request, or null */
	CoreErrorAdapter getLastMessage();

	/** @return the pins of the commands */
	PinStore getPinStore();

	/** @param target the configuration element selected */
	void partSelected(ConfigElement target);
}
