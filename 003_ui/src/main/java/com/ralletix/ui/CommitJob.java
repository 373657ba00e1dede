package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.IDocument;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitOptions;
import com.ralletix.core.CommitPhase;
import com.ralletix.core.ValidationResult;

/**
 * Job which commits to a Router.
 */
public abstract class CommitJob extends DeviceJob {

	private final EditInput target;
	private final ConfigurationDocumentProvider source;
	private final CommitOptions commitOptions;

	private CommitJobBatch commitJobBatch;
	/** Where we notify the outcome */
	private CommitJobOutcome commitJobOutcome;
	/** Validation results. */
	private ValidationResult[] validationResults;

	/**
	 * @param router Router
	 * @param target EditInput
	 * @param source ConfigurationDocumentProvider
	 */
	public CommitJob(Router router, EditInput target, ConfigurationDocumentProvider source, CommitOptions commitOptions) {
		super(router);

		this.target = target;
		this.source = source;
		// Only commitOptions is required; target and source may be null, and getDocument2 then
		// returns null.
		if (commitOptions == null) throw new NullPointerException(getClass().getSimpleName() + ": missing commitOptions"); //$NON-NLS-1$
		this.commitOptions = commitOptions;
	}

	/**
	 * @return CommitOptions
	 */
	public CommitOptions getCommitOptions() {
		return this.commitOptions;
	}

	/**
	 * @return ConfigurationDocument of the target, or null.
	 */
	public ConfigurationDocument getDocument2() {
		if (getSource() == null) return null;
		IDocument document = getSource().getDocument(getTarget());
		if (document instanceof ConfigurationDocument) return (ConfigurationDocument) document;
		return null;
	}

	// ---------- Accessors ----------

	/**
	 * @return EditInput we were created with.
	 */
	public EditInput getTarget() {
		return this.target;
	}

	/**
	 * @return ConfigurationDocumentProvider we were created with.
	 */
	public ConfigurationDocumentProvider getSource() {
		return this.source;
	}

	// ---------- Router Operations ----------

	public String getPath() {
		// The device router id is used as the path; CommitJobBatch records history under this
		// value.
		return this.getRouter().getDeviceAccess().getName();
	}

	/**
	 * @return CommitPhase of this job
	 */
	abstract public CommitPhase getCommitRequest();

	/**
	 * Combines the requests of grouped CommitJobs.
	 *
	 * @param  sources List<CommitPhase>
	 * @return CommitPhase
	 */
	abstract public CommitPhase combineRequests(List<CommitPhase> sources);

	/**
	 * Can be overridden to suppress reporting of OK status to the CommitJobOutcome.
	 * @return boolean
	 */
	protected boolean shouldReportStatus() {
		return true;
	}

	// ---------- Persistence ----------

	/**
	 * @return CommitJobBatch
	 */
	public CommitJobBatch getCommitJobBatch() {
		return this.commitJobBatch;
	}

	/**
	 * @param commitJobBatch CommitJobBatch
	 */
	final void setCommitJobBatch(CommitJobBatch commitJobBatch) {
		this.commitJobBatch = commitJobBatch;
	}

	/**
	 * @return CommitJobOutcome
	 */
	public CommitJobOutcome getCommitJobOutcome() {
		return this.commitJobOutcome;
	}

	/**
	 * @param commitJobOutcome CommitJobOutcome for reporting status (set only once)
	 */
	public void setCommitJobOutcome(CommitJobOutcome commitJobOutcome) {
		// Set-once rule: a second call throws, even when it passes the same outcome or null.
		if (this.commitJobOutcome != null) throw new IllegalStateException(String.format("Attempt to set commitJobOutcome twice for %s", this)); //$NON-NLS-1$
		this.commitJobOutcome = commitJobOutcome;
	}

	/**
	 * @return ValidationResult[]
	 */
	public ValidationResult[] getValidationResults() {
		return this.validationResults;
	}

	/**
	 * Propagate to {@link CommitJobOutcome}, if present.
	 * @param validationResults ValidationResult[]
	 */
	protected void setValidationResults(ValidationResult[] validationResults) {
		this.validationResults = validationResults;
		// Results set before an outcome is attached are kept here but are not passed on later.
		if (commitJobOutcome != null) commitJobOutcome.setValidationResults(validationResults);
	}


	// ---------- Hooks ----------

	/**
	 * Propagate to {@link CommitJobOutcome}, if present.
	 * Filter out OK status' if {@link #shouldReportStatus()} returns false.
	 * @param outcome IStatus
	 */
	@Override
	protected void setOutcome(IStatus outcome) {
		super.setOutcome(outcome);
		if (this.commitJobOutcome != null) {
			// Filter out OK status'
			if (!outcome.isOK() || shouldReportStatus()) this.commitJobOutcome.setOutcome(outcome);
			// The commit input goes to the outcome only on success and only when a subclass
			// provides one.
			if (outcome != null && outcome.isOK() && getCommitInput() != null) this.commitJobOutcome.setCommitInput(getCommitInput());
		}
	}


	/**
	 * @return Commit of this job, or null.
	 */
	public Commit getCommitInput() {
		// Subclasses override this; null means the job is not recorded in the batch history or in
		// the outcome.
		return null;
	}
}
