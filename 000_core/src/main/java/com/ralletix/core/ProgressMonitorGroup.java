package com.ralletix.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A progress monitor that passes every call on to the monitors of the group. It is cancelled when
 * any member is. Members may be added and removed while work goes on, from any thread.
 */
public class ProgressMonitorGroup implements IProgressMonitor {

	/**
	 * Copy-on-write: each loop runs over a snapshot. A member added or removed during a forwarded
	 * call takes part from the next call on.
	 */
	private final List<IProgressMonitor> monitors = new CopyOnWriteArrayList<>();

	/**
	 * The group's own flag, so a cancel holds even with no members and for members added later.
	 */
	private volatile boolean canceled;

	/**
	 * @param monitors the first members; <code>null</code> entries are left out
	 */
	public ProgressMonitorGroup(IProgressMonitor... monitors) {
		for (IProgressMonitor monitor : monitors) {
			addMonitor(monitor);
		}
	}

	/**
	 * @param monitor the member to add; <code>null</code> is ignored
	 */
	public void addMonitor(IProgressMonitor monitor) {
		if (monitor != null) {
			monitors.add(monitor);
		}
	}

	/**
	 * @param monitor the member to remove
	 */
	public void removeMonitor(IProgressMonitor monitor) {
		monitors.remove(monitor);
	}

	@Override
	public void beginTask(String name, int totalWork) {
		for (IProgressMonitor monitor : monitors) {
			monitor.beginTask(name, totalWork);
		}
	}

	@Override
	public void done() {
		for (IProgressMonitor monitor : monitors) {
			monitor.done();
		}
	}

	@Override
	public void internalWorked(double work) {
		for (IProgressMonitor monitor : monitors) {
			monitor.internalWorked(work);
		}
	}

	@Override
	public boolean isCanceled() {
		// Cancelled if the group was, or if any one member was. A member cancelled on its own
		// still cancels the whole group.
		if (canceled) {
			return true;
		}
		for (IProgressMonitor monitor : monitors) {
			if (monitor.isCanceled()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setCanceled(boolean value) {
		// Set before forwarding, so isCanceled sees it even while members are being told.
		canceled = value;
		for (IProgressMonitor monitor : monitors) {
			monitor.setCanceled(value);
		}
	}

	@Override
	public void setTaskName(String name) {
		for (IProgressMonitor monitor : monitors) {
			monitor.setTaskName(name);
		}
	}

	@Override
	public void subTask(String name) {
		for (IProgressMonitor monitor : monitors) {
			monitor.subTask(name);
		}
	}

	@Override
	public void worked(int work) {
		for (IProgressMonitor monitor : monitors) {
			monitor.worked(work);
		}
	}
}
