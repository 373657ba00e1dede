/*
 * Carries the editor ID, window and input into the display-thread run and holds its outcome, the
 * editor on success or the failure otherwise; run executes EditorOpenRunnable through SafeRunner.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchWindow;

final class EditorOpener implements Runnable {

	final String	editorId;
	final IEditorInput input;
	final IWorkbenchWindow window;
	UiException failure;
	RalletixEditor editor;

	EditorOpener( String editorId, IWorkbenchWindow iwindow, IEditorInput input ) {
		this.editorId = editorId;
		this.window = iwindow;
		this.input = input;
	}

	public final void run() {
		ISafeRunnable run = new EditorOpenRunnable(this);
		SafeRunner.run(run);
	}

}
