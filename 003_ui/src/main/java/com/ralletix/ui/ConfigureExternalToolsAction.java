/*
 * Menu action that opens the workbench preference dialog on the external tools page, using the
 * shell supplied by the provider.
 */
package com.ralletix.ui;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.BaseSelectionListenerAction;

public class ConfigureExternalToolsAction extends BaseSelectionListenerAction {
	
	private IShellProvider shellProvider;

	public ConfigureExternalToolsAction(IShellProvider shellProvider) {
		super("&Configure External Tools");
		if (shellProvider == null) {
			throw new NullPointerException (this.getClass().getSimpleName()+": missing shellProvider");
		}
		this.shellProvider = shellProvider;
	}

	/**
	 * The shell is read from the provider at run time. The dialog is posted with asyncExec, so run
	 * returns before the dialog opens.
	 */
	@Override
	public void run() {
		Shell shell = shellProvider.getShell();
        shell.getDisplay().asyncExec( new PreferenceDialogRunnable(this, shell) );
	}
}
