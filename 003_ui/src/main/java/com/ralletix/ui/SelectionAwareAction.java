package com.ralletix.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Abstract base class for actions that are aware of the editor's current text
 * selection. Subclasses just override their <code>run</code> method and can
 * invoke <code>getTextSelection</code> when performing their action.
 */
public abstract class SelectionAwareAction extends Action implements
		ISelectionChangedListener {

	private ITextSelection textSelection;

	/*
	 * @see
	 * org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse
	 * .jface.viewers.SelectionChangedEvent)
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Non-text selections are ignored, so the last text selection stays current.
		if (event.getSelection() instanceof ITextSelection) {
			setTextSelection((ITextSelection) event.getSelection());
		}
	}

	/**
	 * Returns the current text selection.
	 * 
	 * @return Returns the current text selection.
	 */
	public ITextSelection getTextSelection() {
		// Null until the first text selection event arrives; subclasses must allow for that in
		// run.
		return textSelection;
	}

	/**
	 * Sets the text selection.
	 * 
	 * @param selection
	 *            the text selection.
	 */
	protected void setTextSelection(ITextSelection selection) {
		textSelection = selection;
	}
}
