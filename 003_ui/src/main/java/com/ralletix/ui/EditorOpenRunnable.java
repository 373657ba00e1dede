/*
 * Opens the opener's editor in a window's active page and writes either the resulting
 * RalletixEditor or a wrapped failure back into the opener for its caller to read.
 */
package com.ralletix.ui;

import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import com.ralletix.core.ExceptionFormatter;

class EditorOpenRunnable extends SafeRunnable {

	private EditorOpener opener;
	
	EditorOpenRunnable(EditorOpener opener) {
		this.opener = opener;
	}
	
	public void run() {
		try {
			IWorkbenchWindow window;
			// With no window given, the active workbench window is used; if that window or its
			// page is missing, the resulting error is caught below.
			if ( opener.window != null ) {
				window = opener.window;
			} else {
				IWorkbench workbench = PlatformUI.getWorkbench();
				window = workbench.getActiveWorkbenchWindow();
			}
			IEditorPart part = window.getActivePage().openEditor( opener.input, opener.editorId );
			if ( part instanceof RalletixEditor ) {
				opener.editor = ( RalletixEditor ) part;
			} else {
				// An editor part that is not a RalletixEditor is treated as a failure, even though
				// the workbench did open it.
				throw new IllegalStateException( String.format( "Expected IConfigurationEditor, found %s", part ) );
			}
		} catch ( Throwable t ) {
			// Every throwable, the type check above included, is stored for the caller to rethrow
			// and also passed to SafeRunnable's handler.
			opener.failure = new UiException( UiMessage.EDIT_ROUTER_FAILURE, t, ExceptionFormatter.format( t ) );
			handleException( t );
		}
	}

}
