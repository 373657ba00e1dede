/*
 * Hands out a NotificationPopup built from the given message whenever a UserPrompter is requested.
 */
package com.ralletix.ui;

import com.ralletix.core.DialogProvider;
import com.ralletix.core.UserPrompter;

public class DialogFactory implements DialogProvider {

	public DialogFactory() {
	}

	@Override
	public UserPrompter createDialog(String message) {
		return new NotificationPopup(message);
	}

}
