package com.ralletix.core;

/**
 * Creates the dialogs through which the core asks the user; the user interface plug-in installs
 * one.
 */
public interface DialogProvider {

	/**
	 * Creates a dialog.
	 *
	 * @param message the title of the dialog
	 * @return a new dialog
	 */
	UserPrompter createDialog(String message);
}
