/*
 * Template store whose restoreDefaults first lets the contribution store reset its templates, then
 * adds the router templates' defaults to it.
 */
package com.ralletix.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

/**
 * Overrides {@link #restoreDefaults(boolean)} to add local defaults.
 */
class RestorableTemplateStore extends ContributionTemplateStore {
	RestorableTemplateStore(ContextTypeRegistry registry, IPreferenceStore store, String key) {
		super(registry, store, key);
	}

	@Override
	public void restoreDefaults(boolean all) {
		super.restoreDefaults(all);
		// Runs after the reset, so the reset does not clear the added templates.
		RouterTemplates.getInstance().addDefaultTemplates(this);
	}
}
