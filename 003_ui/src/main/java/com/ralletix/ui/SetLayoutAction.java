/*
 * Action that, when run, switches the given results page to the layout value fixed at
 * construction; its label also serves as the tooltip.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.Action;

public class SetLayoutAction extends Action {
	
	private final AbstractResultsPage resultPage;
	private final int layout;

	public SetLayoutAction(String label, AbstractResultsPage resultPage, int layout) {
		super(label);
		setToolTipText(label);
		if (resultPage == null) {
			throw new NullPointerException(this.getClass().getSimpleName()
				+ ": missing resultPage");
		}
		this.resultPage = resultPage;
		this.layout = layout;
	}

	@Override
	public void run() {
		resultPage.setLayout(layout);
	}
}
