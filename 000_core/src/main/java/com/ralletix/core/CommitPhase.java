package com.ralletix.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The phases a save or commit of router configurations steps through, in the order they run.
 * SaveRouters runs the phases of {@link #COMMIT_PHASES} one after another for all files; a run
 * may start at a later phase (where an earlier run stopped), in which case the earlier phases
 * are skipped except those that {@link #alwaysRepeat() always repeat}. {@link #CLOSE} is not run
 * as a phase: reaching it as the next phase means the work is done and the connections can be
 * dropped.
 */
public enum CommitPhase {

	/** Connect and log in to each router; repeated on every run, since connections may drop. */
	CONNECT("Connect", "Connecting to routers", true, false), //$NON-NLS-1$ //$NON-NLS-2$
	/** Load the changed configuration onto each router as a candidate. */
	UPLOAD("Upload", "Uploading configuration changes", false, false), //$NON-NLS-1$ //$NON-NLS-2$
	/** Have each router check the candidate configuration. */
	VALIDATE("Validate", "Validating configuration changes", false, false), //$NON-NLS-1$ //$NON-NLS-2$
	/** Make the candidate configuration active (possibly as a commit confirmed). */
	COMMIT("Commit", "Committing configuration changes", false, false), //$NON-NLS-1$ //$NON-NLS-2$
	/** Drop the connections; also done after an error in any earlier phase. */
	CLOSE("Close", "Closing connections", false, true); //$NON-NLS-1$ //$NON-NLS-2$

	/** The phases SaveRouters runs, in order. */
	public static final List<CommitPhase> COMMIT_PHASES = Collections
			.unmodifiableList(Arrays.asList(CONNECT, UPLOAD, VALIDATE, COMMIT));

	private final String name;
	private final String description;
	/**
	 * True only for CONNECT, the one phase rerun when a run starts later.
	 */
	private final boolean repeated;
	private final boolean handlesErrors;

	private CommitPhase(String name, String description, boolean repeated, boolean handlesErrors) {
		this.name = name;
		this.description = description;
		this.repeated = repeated;
		this.handlesErrors = handlesErrors;
	}

	/**
	 * @return the display name, e.g. "Commit" (as in "Commit successful")
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the progress text shown while the phase runs
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param other another phase
	 * @return whether this phase runs before the other one
	 */
	public boolean isBefore(CommitPhase other) {
		// Ordinal follows declaration order, so reordering the constants changes which phases
		// count as before. For example, UPLOAD.isBefore(COMMIT) is true.
		return ordinal() < other.ordinal();
	}

	/**
	 * @return whether this phase runs again when a run starts at a later phase
	 */
	public boolean alwaysRepeat() {
		return repeated;
	}

	/**
	 * Tells whether this phase handles the failure of the given phase: it is a phase that runs
	 * after an error, and it comes after the failed phase. Such a phase still runs when the
	 * earlier phase failed, was cancelled or warned.
	 *
	 * @param lastPhase the last phase that did work
	 * @return whether this phase runs after an error in lastPhase
	 */
	public boolean isAfterError(CommitPhase lastPhase) {
		// Only CLOSE handles errors, and only after a phase declared before it.
		// CLOSE.isAfterError(COMMIT) is true; CLOSE.isAfterError(null) is false.
		return handlesErrors && lastPhase != null && lastPhase.isBefore(this);
	}

	@Override
	public String toString() {
		// Gives the display name, e.g. "Commit", not the constant name, so valueOf cannot read it
		// back.
		return name;
	}
}
