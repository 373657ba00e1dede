package com.ralletix.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.jface.wizard.ProgressMonitorPart;

/**
 * Binds a progress monitor to an SWT {@link ProgressMonitorPart}, so background jobs can report to
 * the part from any thread: every progress call is posted to the part's display thread and is
 * dropped once the binding is detached or the part is disposed.
 */
public class ProgressPartMonitor extends ProgressMonitorWrapper {

	/**
	 * The progress part shown to the user.
	 */
	final ProgressMonitorPart widget;

	/**
	 * Set by {@link #detach()}; queued calls are skipped from then on.
	 */
	volatile boolean stopped = false;

	/**
	 * @param part
	 *            the progress part to report to
	 */
	private ProgressPartMonitor(ProgressMonitorPart part) {
		// The part itself is the wrapped monitor, so the posted actions reach it through
		// getWrappedProgressMonitor().
		super(part);
		this.widget = part;
	}

	/**
	 * Creates a thread-safe monitor that reports to the given progress part.
	 *
	 * @param part
	 *            the progress part to report to
	 * @return the binding, to be {@link #detach() detached} when the part's owner closes
	 */
	public static ProgressPartMonitor attach(ProgressMonitorPart part) {
		return new ProgressPartMonitor(part);
	}

	/**
	 * Stops forwarding progress to the part; calls still queued on the display thread are
	 * dropped.
	 */
	public void detach() {
		stopped = true;
	}

	/**
	 * Posts the action to the part's display thread, where it runs only if the binding is still
	 * attached and the part is not disposed.
	 */
	private void post(Runnable action) {
		// Checked on the caller's thread before getDisplay(), which throws on a disposed widget. A
		// detached binding or a disposed part posts nothing.
		if (!stopped && !widget.isDisposed()) {
			// asyncExec returns at once without waiting, and calls queued from one thread reach
			// the part in the order they were posted.
			widget.getDisplay().asyncExec(new RunIfActiveRunnable(this, action));
		}
	}

	@Override
	public void beginTask(final String name, final int totalWork) {
		// The name and total are captured when the call is made, not when the display thread runs
		// it.
		post(() -> getWrappedProgressMonitor().beginTask(name, totalWork));
	}

	@Override
	public void done() {
		post(() -> getWrappedProgressMonitor().done());
	}

	@Override
	public void internalWorked(double work) {
		post(new InternalWorkedRunnable(this, work));
	}

	@Override
	public void setTaskName(String name) {
		post(new SetTaskNameRunnable(this, name));
	}

	@Override
	public void subTask(String name) {
		post(new SubTaskRunnable(this, name));
	}

	@Override
	public void worked(int work) {
		post(new WorkedRunnable(this, work));
	}

	@Override
	public void setBlocked(IStatus reason) {
		post(new SetBlockedRunnable(this, reason));
	}

	@Override
	public void clearBlocked() {
		post(new ClearBlockedRunnable(this));
	}
}
