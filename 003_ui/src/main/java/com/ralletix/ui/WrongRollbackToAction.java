/*
 * An action whose text comes from the "CommitHistory.WrongRollbackTo." bundle keys; it reports
 * itself disabled whatever setEnabled was called with.
 */
package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ResourceAction;

/**
 * An always disabled action described by the "CommitHistory.WrongRollbackTo."
 * resources.
 */
public class WrongRollbackToAction extends ResourceAction {
	
	private static ResourceBundle bundle
		= ResourceBundle.getBundle("com.ralletix.ui.actions.actions");

	public WrongRollbackToAction() {
		super(bundle, "CommitHistory.WrongRollbackTo.");
	}
	
	@Override
	public boolean isEnabled() {
		return false;
	}
	
}
