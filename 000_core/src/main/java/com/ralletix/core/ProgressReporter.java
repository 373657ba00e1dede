package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reports each item of an operation to the monitor of a {@link ProgressContext}: the item's name
 * becomes the sub-task and one unit of work is done.
 */
public class ProgressReporter implements ProgressHandler {

	private final ProgressContext context;

	/**
	 * @param context the context whose monitor receives the reports
	 */
	public ProgressReporter(ProgressContext context) {
		if (context == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing context"); //$NON-NLS-1$
		}
		this.context = context;
	}

	@Override
	public void report(Object item) {
		// Checked before each item, so a cancelled operation stops at the next item with
		// OperationCanceledException, before that item is shown.
		context.checkCanceled();
		IProgressMonitor monitor = context.getProgressMonitor();
		monitor.subTask(item instanceof DisplayNameProvider ? ((DisplayNameProvider) item).getDisplayName()
				: String.valueOf(item));
		// Each item counts one unit: 20 items complete a task begun with 20 units.
		monitor.worked(1);
	}
}
