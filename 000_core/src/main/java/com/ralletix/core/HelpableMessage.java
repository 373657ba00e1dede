package com.ralletix.core;

/**
 * A message definition (usually an enum constant) with a full message, a short message and an
 * optional help context. The texts may hold {@link String#format(String, Object...)} placeholders,
 * filled from the parameters of a {@link MessageException}.
 */
public interface HelpableMessage {

	/**
	 * @return the full message text, possibly with format placeholders
	 */
	String getMessage();

	/**
	 * @return the short message text, possibly with format placeholders; the full message when no
	 *         separate short text is defined
	 */
	String getShortMessage();

	/**
	 * @return the help context id, or <code>null</code> if the message has no help
	 */
	String getHelpContextId();
}
