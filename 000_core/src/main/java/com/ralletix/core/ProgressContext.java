package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.core.runtime.SubMonitor;

/**
 * The progress context of a core operation: a monitor, usable where a monitor or a
 * {@link ProgressMonitorProvider} is expected, that passes its calls on to the monitor it was
 * given, with the name of the operation's task.
 */
public class ProgressContext extends ProgressMonitorWrapper implements ProgressMonitorProvider {

	/**
	 * Creates a context that reports to the given monitor.
	 *
	 * @param taskName the name of the task, set on the monitor; <code>null</code> keeps the
	 *            monitor's task name
	 * @param monitor the monitor, or <code>null</code> for none
	 */
	public ProgressContext(String taskName, IProgressMonitor monitor) {
		// A missing monitor becomes a NullProgressMonitor, so calls need no null check and
		// getProgressMonitor never returns null.
		super(monitor != null ? monitor : new NullProgressMonitor());
		if (taskName != null) {
			// Only set when given, so a context can report under the caller's task name.
			setTaskName(taskName);
		}
	}

	/**
	 * Creates a context that takes the given number of work units of a monitor.
	 *
	 * @param taskName the name of the task, set on the monitor; <code>null</code> keeps the
	 *            monitor's task name
	 * @param monitor the monitor whose work units are taken, or <code>null</code> for none
	 * @param work the number of the monitor's work units this context consumes
	 */
	public ProgressContext(String taskName, IProgressMonitor monitor, int work) {
		// SubMonitor.convert accepts null. newChild takes work units of the parent: with a parent
		// of 100 units and work 10, this context advances the parent by 10 in all.
		this(taskName, SubMonitor.convert(monitor).newChild(work));
	}

	@Override
	public IProgressMonitor getProgressMonitor() {
		// Returns itself, so reports made through the provider pass through this wrapper.
		return this;
	}

	/**
	 * @throws OperationCanceledException if the operation was cancelled
	 */
	public void checkCanceled() {
		if (isCanceled()) {
			throw new OperationCanceledException();
		}
	}
}
