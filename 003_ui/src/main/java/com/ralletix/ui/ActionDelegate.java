package com.ralletix.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;

/**
 * An action that stands for another one: it shows the wrapped action's text, image and tooltip,
 * and running it runs the wrapped action.
 */
public class ActionDelegate extends Action {

	private final IAction action;

	public ActionDelegate(IAction action) {
		// Text, style, id, image and tooltip are copied once. Later changes to the wrapped action
		// do not show here.
		super(action.getText(), action.getStyle());
		this.action = action;
		setId(action.getId());
		setActionDefinitionId(action.getActionDefinitionId());
		setImageDescriptor(action.getImageDescriptor());
		setToolTipText(action.getToolTipText());
	}

	@Override
	public void run() {
		action.run();
	}

	@Override
	public void runWithEvent(Event event) {
		// Passes the event through, so the wrapped action gets it rather than a plain run().
		action.runWithEvent(event);
	}
}
