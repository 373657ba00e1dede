/*
 * Background job that executes one command entry against a router and writes either its output or
 * a formatted failure message into the viewer. Only a successful run sets the viewer's loaded
 * flag. The job returns OK even on failure; errors go to the log and into the displayed text.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.ralletix.core.CommandEntry;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.ExecutableCommand;
import com.ralletix.core.LogLevel;

/**
 * Background Job for RouterCommandViewer.
 *
 */
class CommandLoadJob extends DeviceJob {

	private RouterCommandViewer viewer;
	private final CommandEntry command;

	CommandLoadJob(RouterCommandViewer viewer, Router router, CommandEntry command) {
		super(router);

		this.viewer = viewer;
		this.command = command;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;

		try {
			// The entry is cast to ExecutableCommand; if it is not one, the ClassCastException is
			// caught below like any other failure.
			String result = execute((ExecutableCommand) command, monitor);
			viewer.showMessage(result);
			viewer.loaded = true;
		} catch (Exception e) {
			String message = String.format(ViewMessages.RouterCommandViewerPart_CommandFailed, command.getCommandName(), ExceptionFormatter.format(e));
			RalletixUi.log(getLogger(), LogLevel.ERROR, e);
			viewer.showMessage(message);
		}

		return status;
	}

}
