/*
 * Runs on the UI thread to open or activate the commit history view and give it the loaded
 * CommitLog. A PartInitException from showView is written to the plug-in log and then rethrown as
 * a RuntimeException.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

import com.ralletix.core.CommitLog;
import com.ralletix.core.ExceptionFormatter;

class CommitHistoryOpener implements Runnable {
	
	private final CommitLog router;
	private CommitHistoryLoader loader;
	private final IWorkbenchPage page;
	
	CommitHistoryOpener(CommitHistoryLoader loader, IWorkbenchPage page, CommitLog router){
		this.page = page;
		this.router = router;
	}
	

	@Override
	public void run() {
		CommitHistoryView view;
		try {
			// showView activates an already open view or creates it, and the cast relies on the ID
			// being bound to CommitHistoryView.
			view = (CommitHistoryView)page.showView(CommitHistoryView.ID);
			view.setRouter(router);
		} catch (PartInitException e) {
			RalletixUi.getDefault().getLog().
				log(new Status(Status.ERROR, "com.ralletix.ui", 
						ExceptionFormatter.format(e), e));
			throw new RuntimeException(e);
		}
	}

}
