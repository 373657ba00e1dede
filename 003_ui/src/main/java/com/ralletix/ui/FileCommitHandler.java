package com.ralletix.ui;

import org.eclipse.jface.preference.IPreferenceStore;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitOptions;
import com.ralletix.core.CommitPhase;
import com.ralletix.core.CommitProgressMonitor;

/**
 * The settings an options page of the commit and rollback wizards gives for the routers of one
 * device type, and the maker of the commit jobs of those routers. Device editors subclass it.
 */
public abstract class FileCommitHandler {

	private final String handlerId;
	private final CommitOptions baseRollbackPoint;

	/**
	 * @param handlerId the device type whose routers the handler commits
	 * @param options the options the page starts from, which {@link #applyPreferences(IPreferenceStore, boolean)} fills
	 */
	protected FileCommitHandler(String handlerId, CommitOptions options) {
		// Both are checked here, so a subclass fails at construction with its own class name in
		// the message.
		if (handlerId == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing handlerId"); //$NON-NLS-1$
		}
		if (options == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing options"); //$NON-NLS-1$
		}
		this.handlerId = handlerId;
		// Stored as given, not copied; applyPreferences fills this same object.
		this.baseRollbackPoint = options;
	}

	/**
	 * @return the device type whose routers the handler commits
	 */
	public String getHandlerId() {
		// Never null, because the constructor rejects a null id.
		return handlerId;
	}

	/**
	 * @return the options the page started from, as filled from its preferences; they are kept in
	 *         the page's history
	 */
	public CommitOptions getBaseRollbackPoint() {
		// This is the object passed to the constructor, so it holds whatever applyPreferences has
		// filled in so far. It never returns null, because the constructor rejects a null
		// argument.
		return baseRollbackPoint;
	}

	/**
	 * Fills the options from the values of the page.
	 *
	 * @param preferences the values of the page's fields
	 * @param rollback true when the page belongs to the rollback wizard
	 */
	public abstract void applyPreferences(IPreferenceStore preferences, boolean rollback);

	/**
	 * Fills the values of a page from the options, the other way of
	 * {@link #applyPreferences(IPreferenceStore, boolean)}.
	 *
	 * @param preferences the store the page's fields show
	 */
	public abstract void configurePreferences(IPreferenceStore preferences);

	/**
	 * @return the rollback point the wizard was given, or null
	 */
	public abstract Commit getOriginalRollbackPoint();

	/**
	 * @return the options of the commit in progress, whose connections stay open until the wizard
	 *         finishes
	 */
	public abstract CommitOptions getCurrentRollbackPoint();

	/**
	 * Creates the job of one phase of the commit of a router.
	 *
	 * @param router the router
	 * @param save the input of the router's open editor, or null
	 * @param record the document provider of that editor, or null
	 * @param requestedPhase the last phase the user asked for
	 * @param phase the phase to run
	 * @param processPending true to also process the changes still pending from an earlier run
	 * @param progress the progress of the commit
	 * @return the job, or null when there is nothing to do in the phase
	 */
	public abstract CommitJob createCommit(Router router, EditInput save, ConfigurationDocumentProvider record,
			CommitPhase requestedPhase, CommitPhase phase, boolean processPending, CommitProgressMonitor progress);
}
