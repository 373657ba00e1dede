/*
 * Workspace job that drains RouterManager's queue of pending marker updates, syncing each queued
 * router's markers under the manager's state lock. Its marker rule on the workspace root keeps it
 * from running alongside other marker changes in the workspace.
 */
package com.ralletix.ui;

import java.util.Iterator;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("restriction")
class MarkerCatchUpJob extends WorkspaceJob {
   
	private RouterManager manager;
	
   public MarkerCatchUpJob(RouterManager manager, String name) {
	   super(name);
	   this.manager = manager;
	   IWorkspace ws = ResourcesPlugin.getWorkspace();
	   setRule(ws.getRuleFactory().markerRule(ws.getRoot()));
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) {
		// Cleared before the queue is drained, so a router queued from this point on makes
		// scheduleMarkerUpdate start a fresh job.
		manager.markerJob = null;
		
		synchronized (manager.stateLock) {
			for (Iterator<Router> iterator = manager.pendingMarkerUpdates.iterator(); iterator.hasNext();) {
				Router router = iterator.next();
				router.syncMarkers();
				iterator.remove();
			}			
		}
		
		return Status.OK_STATUS;
	}

}
