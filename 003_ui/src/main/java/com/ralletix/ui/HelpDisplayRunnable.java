package com.ralletix.ui;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * An instance of this class displays the help resource specified by helpUrl.
 */
class HelpDisplayRunnable implements Runnable {

	private final IWorkbenchWindow window;

	private final String helpUrl;

	/**
	 * The handler is not kept; only the window and the URL are needed to display help.
	 */
	HelpDisplayRunnable(
			@SuppressWarnings("unused") OpenHelpHandler2 handler,
			IWorkbenchWindow window, String helpUrl) {
		super();
		this.window = window;
		this.helpUrl = helpUrl;
	}

	@Override
	public void run() {
		window.getWorkbench().getHelpSystem().displayHelpResource(helpUrl);
	}

}
