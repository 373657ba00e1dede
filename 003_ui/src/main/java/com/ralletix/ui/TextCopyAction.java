/*
 * Copies selected text to the clipboard as plain text. The text comes from the live selection
 * tracked by the superclass when that selection is non-empty, and otherwise from the selection
 * given at construction. Enablement follows selection change events, and run copies only when a
 * non-empty selection is available.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IAbstractTextEditorHelpContextIds;

public class TextCopyAction extends SelectionAwareAction {
	private final Shell shell;
	/**
	 * Fallback selection, which may be null; in that case only the live selection counts.
	 */
	private final ITextSelection selection;
	public TextCopyAction(Shell shell, ITextSelection selection) {
		super();
		if (shell == null) {
			throw new NullPointerException (this.getClass().getSimpleName()+": missing shell");
		}
		this.shell = shell;
		this.selection = selection;
		setText("&Copy");
		setDisabledImageDescriptor(
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
		setImageDescriptor(
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		setHoverImageDescriptor(
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		// Attaches the standard text editor copy help context to this action.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this, 
				IAbstractTextEditorHelpContextIds.COPY_ACTION);
	}

	/**
	 * A live selection of length zero, such as a bare caret, gives the fallback instead. The
	 * fallback may itself be empty, and hasTextSelection rejects that case.
	 */
	@Override
	public ITextSelection getTextSelection() {
		ITextSelection sel;
		return (sel = super.getTextSelection()) != null && !sel.isEmpty() && sel.getLength() != 0 ? 
				sel : selection;
	}

	/**
	 * Enablement is recomputed on each selection event from the live selection or the fallback.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		super.selectionChanged(event);
		setEnabled(hasTextSelection());
	}

	@Override
	public void run() {
		Clipboard clipboard;
		if (hasTextSelection()) {
			// The clipboard is disposed in finally, so its native resources are released even if
			// setContents throws.
			clipboard = new Clipboard(shell.getDisplay());
			try {
				clipboard.setContents(
						new String[]{getTextSelection().getText()}, 
						new Transfer[]{TextTransfer.getInstance()});
			} finally {
				clipboard.dispose();
			}
		}
	}

	private boolean hasTextSelection() {
		return getTextSelection() != null && getTextSelection().getLength() > 0;
	}
}
