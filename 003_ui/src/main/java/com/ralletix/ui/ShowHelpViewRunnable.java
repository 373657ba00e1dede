/*
 * Opens the router help view in the active workbench page and shows the help for a command. The
 * command must be a HelpCommand, because it is cast to one.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

import com.ralletix.core.CommandEntry;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.HelpCommand;

class ShowHelpViewRunnable implements Runnable {

	private final CommandEntry command;

	ShowHelpViewRunnable(CommandEntry command) {
		this.command = command;
	}

	@Override
	public void run() {
		try {
			IWorkbenchPage page = RalletixUi.getActiveWorkbenchPage();
			RouterHelpView help;
			help = (RouterHelpView) page.showView("com.ralletix.ui.views.RouterHelp");
			help.showHelp((HelpCommand) command);
		}
		catch (PartInitException e) {
			Throwable t;
			t = e;
			// A failure to open the view is logged under the plugin id and then rethrown
			// unchecked, since run cannot throw checked exceptions.
			Status s = new Status(IStatus.ERROR, "com.ralletix.ui", ExceptionFormatter.format(e), t);
			RalletixUi.getDefault().getLog().log(s);
			throw new RuntimeException(t);
		}
	}
}
