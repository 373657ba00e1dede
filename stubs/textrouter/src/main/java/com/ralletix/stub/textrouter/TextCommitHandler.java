/*
 * Stand-in for a device plug-in's commit handler: makes the commit jobs of the text routers.
 */
package com.ralletix.stub.textrouter;

import org.eclipse.jface.preference.IPreferenceStore;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitOptions;
import com.ralletix.core.CommitPhase;
import com.ralletix.core.CommitProgressMonitor;
import com.ralletix.ui.CommitJob;
import com.ralletix.ui.ConfigurationDocumentProvider;
import com.ralletix.ui.EditInput;
import com.ralletix.ui.FileCommitHandler;
import com.ralletix.ui.RollbackRoutersWizard;
import com.ralletix.ui.Router;
import com.ralletix.ui.SaveRouters;
import com.ralletix.ui.SaveRoutersWizard;

/**
 * The options of one commit of text routers, and the maker of its jobs: the text of a router's
 * open editor, or in a rollback the version chosen for the router, is what the jobs commit.
 */
class TextCommitHandler extends FileCommitHandler {

	private final SaveRoutersWizard wizard;

	TextCommitHandler(SaveRoutersWizard wizard, CommitOptions options) {
		super(TextRouterConfigurator.TYPE, options);
		this.wizard = wizard;
	}

	public void applyPreferences(IPreferenceStore preferences, boolean rollback) {
		throw new UnsupportedOperationException("The text router's page keeps no preferences"); //$NON-NLS-1$
	}

	public void configurePreferences(IPreferenceStore preferences) {
		throw new UnsupportedOperationException("The text router's page keeps no preferences"); //$NON-NLS-1$
	}

	public Commit getOriginalRollbackPoint() {
		return null;
	}

	public CommitOptions getCurrentRollbackPoint() {
		return getBaseRollbackPoint();
	}

	/**
	 * @return the job of the phase, or null after the connect phase when neither an open editor
	 *         nor a rollback gives the router a text to commit, nor a commit confirmed waits for
	 *         its confirm
	 */
	public CommitJob createCommit(Router router, EditInput save, ConfigurationDocumentProvider record,
			CommitPhase requestedPhase, CommitPhase phase, boolean processPending, CommitProgressMonitor progress) {
		Commit version = wizard instanceof RollbackRoutersWizard
				? ((RollbackRoutersWizard) wizard).getRollbackPoint(router.getRouterFile()) : null;
		if (phase != CommitPhase.CONNECT && save == null && version == null
				&& !SaveRouters.getOutstandingFiles().contains(router.getRouterFile())) {
			return null;
		}
		return new TextCommitJob(router, save, record, getBaseRollbackPoint(), phase, version);
	}
}
