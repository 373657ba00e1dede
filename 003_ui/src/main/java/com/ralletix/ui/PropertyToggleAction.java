package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.texteditor.ResourceAction;

/**
 * A check box action that switches a Boolean property of a {@link CompareConfiguration} on and off,
 * so every viewer of the compare editor that listens to the configuration follows it. Its label,
 * tooltip and description come from the bundle <code>com.ralletix.ui.actions.actions</code>.
 */
public class PropertyToggleAction extends ResourceAction {

	/**
	 * Loaded once, when the class is initialized. A missing bundle fails class initialization with
	 * a MissingResourceException.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.ralletix.ui.actions.actions"); //$NON-NLS-1$

	private final CompareConfiguration configuration;
	private final String propertyKey;

	/**
	 * @param configuration the configuration holding the property
	 * @param prefix the key prefix of the action in the bundle
	 * @param propertyKey the property switched
	 */
	public PropertyToggleAction(CompareConfiguration configuration, String prefix, String propertyKey) {
		super(BUNDLE, prefix, IAction.AS_CHECK_BOX);
		this.configuration = configuration;
		this.propertyKey = propertyKey;
		// Only Boolean.TRUE starts the box checked. An absent, null or non-Boolean property starts
		// it unchecked.
		setChecked(Boolean.TRUE.equals(configuration.getProperty(propertyKey)));
	}

	@Override
	public void run() {
		// A check box action has already taken its new checked state when run is called, so
		// isChecked() gives the value to store.
		configuration.setProperty(propertyKey, Boolean.valueOf(isChecked()));
	}
}
