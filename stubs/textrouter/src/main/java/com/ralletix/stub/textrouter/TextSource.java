/*
 * Stand-in for a device plug-in's configuration session: the text read from the router's file.
 */
package com.ralletix.stub.textrouter;

import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationSource;
import com.ralletix.core.RalletixConfigurationType;
import com.ralletix.core.RouterRegistry;

/**
 * The configuration text as read from the router, with the model parsed from it.
 */
class TextSource implements ConfigurationSource {

	private final String text;

	private final RalletixConfigurationType type;

	private final ConfigurationModel originalModel;

	private boolean questionWaiting;

	TextSource(String text, RalletixConfigurationType type, ConfigurationModel originalModel) {
		this.text = text;
		this.type = type;
		this.originalModel = originalModel;
	}

	public String getText() {
		return text;
	}

	public RalletixConfigurationType getType() {
		return type;
	}

	public ConfigurationModel getOriginalModel() {
		return originalModel;
	}

	public String getLocalSource() {
		return text;
	}

	public String getRemoteSource() {
		return text;
	}

	public boolean hasConflict() {
		return false;
	}

	public boolean hasPendingEdits() {
		return false;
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
