/*
 * Stand-in for a device plug-in's configuration session: the text read from the router's file.
 */
package com.ralletix.stub.textrouter;

import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationSource;
import com.ralletix.core.RalletixConfigurationType;
import com.ralletix.core.RouterRegistry;

/**
 * The configuration text as read from the router, with the model parsed from it, and the edit
 * kept offline, if any.
 */
class TextSource implements ConfigurationSource {

	private final String text;

	private final String localText;

	private final boolean conflict;

	private final RalletixConfigurationType type;

	private final ConfigurationModel originalModel;

	private boolean questionWaiting;

	/**
	 * @param text the text on the router
	 * @param localText the edit kept offline, or null when there is none
	 * @param conflict true when the text on the router changed since the edit was kept
	 */
	TextSource(String text, String localText, boolean conflict, RalletixConfigurationType type, ConfigurationModel originalModel) {
		this.text = text;
		this.localText = localText;
		this.conflict = conflict;
		this.questionWaiting = localText != null;
		this.type = type;
		this.originalModel = originalModel;
	}

	/**
	 * @return the text on the router, or the edit kept offline when the router's text changed since
	 *         (the editor compares it with the router's text)
	 */
	public String getText() {
		return conflict ? localText : text;
	}

	public RalletixConfigurationType getType() {
		return type;
	}

	public ConfigurationModel getOriginalModel() {
		return originalModel;
	}

	public String getLocalSource() {
		return localText == null ? text : localText;
	}

	public String getRemoteSource() {
		return text;
	}

	public boolean hasConflict() {
		return conflict;
	}

	public boolean hasPendingEdits() {
		return localText != null;
	}

	public boolean isQuestionWaiting() {
		return questionWaiting;
	}

	public void setQuestionWaiting(boolean waiting) {
		questionWaiting = waiting;
	}

	public RouterRegistry getRouterRegistry() {
		return null;
	}
}
