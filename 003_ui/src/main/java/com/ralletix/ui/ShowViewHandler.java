/*
 * A command handler that shows the view whose id is in the "view" parameter, in the active window.
 * A missing or empty id does nothing; otherwise ShowViewRunnable opens the view while the busy
 * cursor shows.
 */
package com.ralletix.ui;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IWorkbenchWindow;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.Strings;

/**
 * An Eclipse command handler that shows view id given in the "view" command parameter.
 *
 */
public class ShowViewHandler extends AbstractHandler implements IHandler {

	/**
	 * Package-visible so that ShowViewRunnable can log a failure to open the view under this
	 * handler's logger.
	 */
	final static Logger logger = LoggerFactory.getLogger(ShowViewHandler.class);
	
	@Override
	public Object execute(ExecutionEvent event) {
		String viewId = event.getParameter("view");
		if (Strings.isNotEmpty(viewId)) {
			IWorkbenchWindow window = RalletixUi.getActiveWorkbenchWindow();
			BusyIndicator.showWhile(window.getShell().getDisplay(),
					new ShowViewRunnable(this, window, viewId));
		}
		return null;
	}

}
