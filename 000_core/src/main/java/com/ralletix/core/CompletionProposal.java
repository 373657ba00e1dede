package com.ralletix.core;

/**
 * One proposal of a command prompt: a word or command the user may take.
 */
public interface CompletionProposal {

	/** @return the text proposed */
	String getName();

	/** @return a description of what is proposed */
	String getDescription();

	/** @return true when taking the proposal runs it at once rather than completing the input */
	boolean isDirect();

	/** @return true when the proposal matches the whole input */
	boolean isExactMatch();

	/** @return true when the proposal can be taken as it is (by default, when it matches the whole input) */
	default boolean isOk() {
		// Override where a proposal can be taken without matching the whole input; by default a
		// partial match is not ok.
		return isExactMatch();
	}
}
