/*
 * Gives keyboard focus to a pane's content control when the mouse button is released over the pane
 * or over its title area.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class FocusOnClickListener extends MouseAdapter {
	private ShrinkingViewerPane viewer;
	
	FocusOnClickListener(ShrinkingViewerPane viewer) {
		super();
		this.viewer = viewer;
	}

	@Override
	public void mouseUp(MouseEvent arg0) {
		this.viewer.getContent().setFocus();
	}
	
}
