/*
 * Navigator view that shows the commits of one CommitLog as a tree, with a hover provider attached
 * to its viewer. openHistory is the entry point: it runs CommitHistoryLoader under the workbench
 * progress service. The loader then calls setRouter on the UI thread, which sets the viewer input,
 * content description and tooltip. The hover provider is refreshed both when the viewer is created
 * and when the router changes, because either can happen first.
 */
package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

import com.ralletix.core.CommitLog;
import com.ralletix.core.Device;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogLevel;

public class CommitHistoryView extends CommonNavigator {
	
	public static final String ID = "com.ralletix.ui.views.CommitHistory";
	
	private CommitLog router;

	private CommitHoverProvider hoverProvider;
	
	
	
	@Override
	protected Object getInitialInput() {
		return router;
	}
	
	public void setRouter(CommitLog router){
		this.router = router;
		getCommonViewer().setInput(router);
		// A null router clears the content description and tooltip.
		String name = null;
		if (router != null){
			Device device = router.getDevice();
			name = String.format("Commit history for %s", device.getName());
		}
		setContentDescription(name);
		setTitleToolTip(name);
		refreshHoverProvider();
	}

	@Override
	protected CommonViewer createCommonViewer(Composite aParent) {
		CommonViewer viewer = super.createCommonViewer(aParent);
		// hover
		hoverProvider = new CommitHoverProvider(getSite());
		hoverProvider.installOn(viewer);
		// setRouter may already have run before the viewer existed, so the current router is
		// applied here too.
		refreshHoverProvider();
		return viewer;
	}

	private void refreshHoverProvider() {
		// Null until createCommonViewer has run.
		if (hoverProvider != null){
			hoverProvider.refreshForRouter(router);
		}
	}
	
	public static void openHistory(Router job, IWorkbenchPage page) {
		CommitHistoryLoader loader = new CommitHistoryLoader(job, page);
		try {
			// The run is forked and cancelable; a failure is logged by its target exception rather
			// than by the wrapper.
			PlatformUI.getWorkbench().getProgressService().run(true, true, new SafeProgressRunnable(loader));
		} catch (InvocationTargetException e) {
			LogContext logContext = new LogContext(CommitHistoryView.class, MarkerUtil.fileMarker(job.getRouterFile()));
			RalletixUi.log(logContext, LogLevel.ERROR, e.getTargetException());
		} catch (InterruptedException e) {
			LogContext logContext = new LogContext(CommitHistoryView.class, MarkerUtil.fileMarker(job.getRouterFile()));
			RalletixUi.log(logContext, LogLevel.ERROR, e);
		}
	}

}
