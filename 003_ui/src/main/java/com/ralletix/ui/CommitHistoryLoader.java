/*
 * Fetches a router's commit history off the UI thread as a progress-monitored operation, then
 * hands the result to CommitHistoryOpener to display. Any failure is logged against the router
 * file's marker and rethrown as InvocationTargetException, which CommitHistoryView.openHistory
 * catches and logs.
 */
package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;

import com.ralletix.core.CommitLog;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogLevel;

class CommitHistoryLoader implements IRunnableWithProgress  {
	
	private final Router job;
	private final IWorkbenchPage page;

	CommitHistoryLoader(Router job, IWorkbenchPage page){
		this.job = job;
		this.page = page;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		try {
			CommitLog commitHistory = job.getDeviceAccess().getCommitHistory(monitor);
			// openHistory runs this loader forked on a worker thread, so opening the view must be
			// posted to the display thread.
			Display.getDefault().asyncExec(new CommitHistoryOpener(this, page, commitHistory));
		} catch (Exception e) {
			LogContext logContext = new LogContext(CommitHistoryView.class, MarkerUtil.fileMarker(job.getRouterFile()));
			RalletixUi.log(logContext, LogLevel.ERROR, e);
			throw new InvocationTargetException(e);
		}
	}
	
	
}
