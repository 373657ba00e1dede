/*
 * An action whose text comes from the "Preferences.Show." keys of the shared actions bundle, and
 * which opens the preference dialog on one fixed page by handing its id to OpenPreferencesHandler.
 */
package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ResourceAction;

/**
 * Opens the preference page with the given id.
 */
public class PreferencesAction extends ResourceAction {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.ralletix.ui.actions.actions");
	
	private final String preferencePageId;
	
	public PreferencesAction(String preferencePageId) {
		super(bundle, "Preferences.Show.");
		// The page id is checked here so that a null id fails at construction rather than when the
		// action runs.
		if (preferencePageId == null) {
			throw new NullPointerException(this.getClass().getSimpleName() + ": missing preferencePageId");
		}
		this.preferencePageId = preferencePageId;
	}

	@Override
	public void run() {
		OpenPreferencesHandler.openPreferencePage(preferencePageId);
	}

}
