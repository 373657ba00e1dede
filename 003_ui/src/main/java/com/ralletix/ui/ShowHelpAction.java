/*
 * An action whose text comes from the "Help.Show." keys of the shared actions bundle; when run, it
 * passes its fixed help context to HelpDisplay.displayHelp2, and a null context is refused at
 * construction.
 */
package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ResourceAction;

/**
 * Shows the help for the given help context.
 */
public class ShowHelpAction extends ResourceAction {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.ralletix.ui.actions.actions");
	
	private final String helpContext;

	public ShowHelpAction(String helpContext) {
		super(bundle, "Help.Show.");
		if (helpContext == null) {
			throw new NullPointerException(this.getClass().getSimpleName() + ": missing helpContext");
		}
		this.helpContext = helpContext;
	}

	@Override
	public void run() {
		HelpDisplay.displayHelp2(helpContext);
	}

}
