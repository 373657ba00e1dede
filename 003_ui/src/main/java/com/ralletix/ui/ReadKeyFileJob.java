package com.ralletix.ui;

import com.ralletix.core.ContentReader;
import com.ralletix.core.LogLevel;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Read a key file in an asynchronous job. Update the controls when the job
 * is finished.
 * 
 */
class ReadKeyFileJob extends Job {
	/**
	 * The dialog initiating this job and to be updated when it is finished.
	 */
	SshPrivateKeyDialog sshDialog;

	/**
	 * The file to be read.
	 */
	private final File file;

	/**
	 * The contents of the file read, available when the job is finished.
	 */
	String fileContents;

	/**
	 * The status resulting from reading the file, available when the job is finished.
	 */
	IStatus readStatus;
	
	/**
	 * Construct the job.
	 * @param sshDialog the dialog initiating this job and to be updated when it is
	 *   finished
	 * @param name the name the job should be given
	 * @param file the file to be read
	 */
	ReadKeyFileJob(SshPrivateKeyDialog sshDialog, String name, File file) {
		super(name);
		this.sshDialog = sshDialog;

		// A job without a file to read cannot run, so the file is checked here; the dialog is
		// stored without a check.
		if (file == null) {
			throw new NullPointerException(getClass().getSimpleName()
				+ ": missing file");
		}
		this.file = file;
	}

	/**
	 * Read a file from the local file system.
	 * @param monitor used to cancel the job
	 * @return status indicating success or failure
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			// On failure, fileContents stays null and readStatus holds the logged warning; on
			// success readStatus stays null.
			fileContents = ContentReader.read(file, monitor);
		} catch (IOException e) {
			readStatus = RalletixUi.log(SshPrivateKeyDialog.logger, LogLevel.WARN,
					String.format("Failed to read %s", file.getAbsolutePath()), e);
		}

	  // The result is posted to the UI thread. The job always returns OK, since read errors are
	  // reported through readStatus instead.
	  sshDialog.getShell().getDisplay().asyncExec(new StatusUpdater(this));
		return Status.OK_STATUS;
	}
}
