/*
 * Stand-in for a device plug-in's input of a committed configuration version, kept on the
 * router's host.
 */
package com.ralletix.stub.textrouter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import com.ralletix.core.Commit;
import com.ralletix.core.ConfigurationParser;
import com.ralletix.ui.Router;
import com.ralletix.ui.RouterConnectionManager;

/**
 * The version of a commit of a text router: the file FILE.history/NUMBER on its host, read over
 * the router's file transfer connection.
 */
class TextVersionInput extends TextEditInput {

	private final Commit commit;

	TextVersionInput(Router router, ConfigurationParser parser, Commit commit) {
		super(router, parser);
		this.commit = commit;
	}

	@Override
	public void loadSynchronously(IProgressMonitor monitor) throws CoreException {
		String text = ((RouterConnectionManager) getRouter().getDeviceAccess()).performFileTransfer(
				new ReadFileOperation(TextHistory.versionFile(getRemotePath(), commit.getSequenceNumber())), monitor);
		setSession(text, null, false);
	}

	/**
	 * @return true: a committed version has the one before it to compare with
	 */
	@Override
	public boolean isLocal() {
		return true;
	}

	@Override
	public Commit getCommit() {
		return commit;
	}

	@Override
	public String getName() {
		return String.format("%s (version %d)", getRouter().getName(), commit.getSequenceNumber()); //$NON-NLS-1$
	}

	@Override
	public String getToolTipText() {
		return String.format("%s: %s", getName(), TextHistory.versionFile(getRemotePath(), commit.getSequenceNumber())); //$NON-NLS-1$
	}
}
