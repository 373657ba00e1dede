/*
 * An action whose text comes from the "CommitHistory.WrongCompareTo." bundle keys; it reports
 * itself disabled whatever setEnabled was called with.
 */
package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ResourceAction;

/**
 * An always disabled action described by the "CommitHistory.WrongCompareTo."
 * resources.
 */
public class WrongCompareToAction extends ResourceAction {
	
	private static ResourceBundle bundle
		= ResourceBundle.getBundle("com.ralletix.ui.actions.actions");

	public WrongCompareToAction() {
		super(bundle, "CommitHistory.WrongCompareTo.");
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
	
}
