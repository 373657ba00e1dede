/*
 * Flips a boolean preference whose key is given in the "preference-key" command parameter and
 * keeps a checkable menu or toolbar element in step with it. Execute reads the current value from
 * the plug-in's preference store, stores its negation and logs the new value; updateElement reads
 * the same key from the element's parameters and shows the stored value as the check mark.
 */
package com.ralletix.ui;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceToggleHandler extends AbstractHandler implements
		IHandler, IElementUpdater {

	private static final String preferenceKey = "preference-key"; //$NON-NLS-1$
	
	private static final Logger logger = LoggerFactory.getLogger(PreferenceToggleHandler.class);
	
	@Override
	public Object execute(ExecutionEvent event) {
		String key = event.getParameter(preferenceKey);
		IPreferenceStore preferenceStore = RalletixUi.getDefault().getPreferenceStore();
		// The value is negated from what the store reports, so a key with no stored value flips
		// away from its default.
		boolean newValue = !preferenceStore.getBoolean(key);
		preferenceStore.setValue(key, newValue);
		logger.info("Preference {} set to {}", key, newValue);
		return null;
	}

	@Override
	public void updateElement(UIElement element, @SuppressWarnings("rawtypes") Map parameters) {
		String key = (String) parameters.get(preferenceKey);
		IPreferenceStore preferenceStore = RalletixUi.getDefault().getPreferenceStore();
		boolean value = preferenceStore.getBoolean(key);
		element.setChecked(value);
	}

}
