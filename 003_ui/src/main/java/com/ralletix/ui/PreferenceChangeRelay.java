package com.ralletix.ui;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Relays the changes of the plug-in preferences to a {@link ConfigurationEditor}: a change of one
 * of the collapse settings refreshes its folding.
 */
class PreferenceChangeRelay implements IPropertyChangeListener {

	private final ConfigurationEditor editor;

	/**
	 * @param editor the editor told of the changes
	 */
	PreferenceChangeRelay(ConfigurationEditor editor) {
		this.editor = editor;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Other preference changes are ignored, so the folding is not rebuilt on every change.
		if (UiConstants.COLLAPSE_SETTINGS.contains(event.getProperty())) {
			editor.onPreferencesChanged();
		}
	}
}
