package com.ralletix.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Action which toggles between normal and block selection mode.
 * 
 * @see org.eclipse.jface.text.ITextViewer
 */
public class ToggleBlockSelectionAction extends Action implements IUpdate {
	
	private final TextViewer viewer;

	/**
	 * viewer - must not be null.
	 * @see {@link #update()}
	 */
	public ToggleBlockSelectionAction(TextViewer viewer) {
		super("&Toggle block selection", AS_CHECK_BOX);
		if (viewer == null) {
			throw new NullPointerException(this.getClass().getSimpleName() + ": missing text");
		}
		this.viewer = viewer;
	}	

	/*
	 * @see IAction#run()
	 */
	@Override
	public void run() {		
		// With no widget, run does nothing.
		StyledText textWidget = viewer.getTextWidget();
		if (textWidget != null) {
			textWidget.setBlockSelection(!textWidget.getBlockSelection());
			// Refreshes the check mark so it matches the new mode.
			update();
		}
	}
		
	/*
	 * @see IUpdate#update()
	 */
	@Override
	public void update() {
		StyledText textWidget = viewer.getTextWidget();
		// Without a widget the action is disabled and unchecked.
		if (textWidget != null) {
			setEnabled(true);
			setChecked(textWidget.getBlockSelection());
		} else {
			setEnabled(false);
			setChecked(false);
		}
	}

}
