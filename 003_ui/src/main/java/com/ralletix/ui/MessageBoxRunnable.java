/*
 * Asks a yes/no question on the shell of the active workbench window, taking the box title from
 * the given popup and the text from its own message.
 */
package com.ralletix.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;

/**
 * Asks a yes/no question in a message box; the answer is kept in
 * {@link #result}.
 */
class MessageBoxRunnable implements Runnable {

	public MessageBoxRunnable(NotificationPopup dialog, IWorkbench workbench,

			String message

	) {
		this.dialog = dialog;
		// Workbench and message are checked here so that a missing one fails at construction
		// instead of later inside run().
		if (workbench == null) {
			throw new NullPointerException(getClass().getSimpleName()

					+ ": missing workbench"

			);

		}
		this.workbench = workbench;

		if (message == null) {
			throw new NullPointerException(getClass().getSimpleName()

					+ ": missing message"

			);

		}
		this.message = message;

	}

	public void run() {
		final Shell shell = workbench.getActiveWorkbenchWindow()

				.getShell();

		MessageBox messageBox = new MessageBox(shell, SWT.ICON_QUESTION

				| SWT.YES | SWT.NO);

		// The title is read from the popup's field only when the box is shown.
		messageBox.setText(dialog.title);

		messageBox.setMessage(message);

		// open() blocks until the box closes; any return value other than SWT.YES leaves result
		// false.
		result = messageBox.open() == SWT.YES;

	}

	private final IWorkbench workbench;

	private final String message;

	/**
	 * Whether the user answered yes.
	 */
	boolean result;

	private NotificationPopup dialog;

}
