package com.ralletix.ui;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IWorkbenchWindow;

import com.ralletix.core.Strings;

/**
 * An Eclipse command handler that opens help given a help URL in the
 * "help-url" command parameter.
 * 
 */
public class OpenHelpHandler2 extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) {
		String helpUrl = event.getParameter("help-url");
		// Only a non-empty "help-url" parameter, as judged by Strings.isNotEmpty, opens help;
		// otherwise the command does nothing.
		if (Strings.isNotEmpty(helpUrl)) {
			IWorkbenchWindow window = RalletixUi.getActiveWorkbenchWindow();
			// A busy cursor is shown on the window's display while help opens.
			BusyIndicator.showWhile(window.getShell().getDisplay(),
					new HelpDisplayRunnable(this, window,
							helpUrl));
		}
		return null;
	}
}
