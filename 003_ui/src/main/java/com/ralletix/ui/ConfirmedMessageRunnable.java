/*
 * Posted to the display thread by SaveResultsPage once a commit confirmed has no outstanding
 * confirms left, so the page shows a closing notice.
 */
package com.ralletix.ui;

import org.eclipse.jface.dialogs.IMessageProvider;

class ConfirmedMessageRunnable implements Runnable {

	private SaveResultsPage page;

	ConfirmedMessageRunnable(SaveResultsPage page) {
		this.page = page;
	}

	@Override
	public void run() {

		page
				.setMessage(
						"Commit confirmed was successful, however no commits remain outstanding.  Press Finish to close.",
						IMessageProvider.INFORMATION);
	}

}
