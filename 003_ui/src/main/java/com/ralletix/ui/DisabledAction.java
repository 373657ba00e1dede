/*
 * Wraps an action and reports it as never enabled, whatever the wrapped action's own state.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.IAction;

public class DisabledAction extends ActionDelegate {
	public DisabledAction(IAction action) {
		super(action);
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}
