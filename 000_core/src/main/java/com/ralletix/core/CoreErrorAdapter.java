package com.ralletix.core;

/**
 * An error or message whose formatted texts and help context can be shown to the user (in
 * markers, status panels or help links). Exceptions of type {@link MessageException} and
 * {@link MessageInfo} messages provide it.
 */
public interface CoreErrorAdapter extends HelpableMessage {

	/**
	 * @return <code>true</code> if the short message is a text of its own, different from the
	 *         full message
	 */
	default boolean hasShortMessage() {
		String shortMessage = getShortMessage();
		// A short text equal to the full one counts as none, so the same text is not shown twice.
		return Strings.isNotEmpty(shortMessage) && !shortMessage.equals(getMessage());
	}

	/**
	 * @return <code>true</code> if a help context id is set
	 */
	default boolean hasHelpContext() {
		return Strings.isNotEmpty(getHelpContextId());
	}
}
