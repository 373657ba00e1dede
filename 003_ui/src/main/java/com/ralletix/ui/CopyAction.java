/*
 * Copies the current structured selection to the clipboard as a local selection transfer. The
 * action is enabled only when the selection is non-empty.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.BaseSelectionListenerAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

public class CopyAction extends BaseSelectionListenerAction {
	
	private static final Logger logger = LoggerFactory.getLogger(CopyAction.class.getName());
	
	private final Shell shell;
	public CopyAction(Shell shell) {
		super("&Copy");
		if (shell == null) {
			throw new NullPointerException (this.getClass().getSimpleName()+": missing shell");
		}
		this.shell = shell;
		setId("org.eclipse.ui.CopyAction");
	}
	
	/**
	 * The base class check runs first; an empty selection is then rejected, so copy is never
	 * offered when there is nothing to copy.
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
		if (super.updateSelection(selection)) {
			if (selection.isEmpty()) return false;
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		IStatus status;
		IStructuredSelection selection;
		Clipboard clipboard;
		LocalSelectionTransfer transfer;
		
		status = null;
		try {
			// Each run creates its own clipboard and disposes it in finally, which releases the
			// native handle even if setContents throws.
			clipboard = new Clipboard(shell.getDisplay());
			try {
				transfer = LocalSelectionTransfer.getTransfer();
				selection = getStructuredSelection();
				clipboard.setContents(
						new Object[]{selection}, 
						new Transfer[]{transfer});
				// LocalSelectionTransfer keeps the selection object in memory. The clipboard entry
				// marks the transfer type, and setSelection stores the actual object for paste.
				transfer.setSelection(selection);
			} finally {
				clipboard.dispose();
			}
		} catch (Exception e) {
			// On failure, status holds the logged error; on success it stays null, and null is
			// what reportStatus receives.
			status = RalletixUi.log(logger, LogLevel.ERROR, e);
		}
		PartOperation.reportStatus(status, null);
	}
}
