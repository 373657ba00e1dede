/*
 * Holds the result of one CommitJob for one Router: the job status, the commit that was sent, an
 * optional commit time and the validation results. It also presents them as a router resource for
 * display. Setting the outcome or the validation results fires PropertyChange events so listeners
 * can refresh. getCommitJobStatuses wraps the outcome into a table row and caches it, and
 * setOutcome clears that cache. Drag and drop are always refused, and adapter lookups are
 * delegated to the router.
 */
package com.ralletix.ui;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StyledString;

import com.ralletix.core.Commit;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.MessageInfo;
import com.ralletix.core.ValidationResult;

/**
 * Capture the outcome of a CommitJob for a Router.
 *
 */
public class CommitJobOutcome implements CommitAwarePart, RouterResource {

	/**
	 * A single shared empty array is returned while no outcome is set, so repeated calls do not
	 * allocate.
	 */
	private static final CommitJobStatus[] EMPTY_STATUSES = new CommitJobStatus[0];

	// Support
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/** The SaveRouters we are reporting for */
	private final SaveRouters save;
	/** The Router that has been affected */
	private final Router router;


	/** Status from the CommitJob execution. */
	private IStatus status;

	/** Commit diff initiated **/
	private Commit commitInput;
	/**
	 * -1 means no commit time was recorded; hasCommitTime tests for >= 0, so a time of 0 still
	 * counts as set.
	 */
	private long commitTime = -1;

	/** Validation results from the Router. */
	private ValidationResult[] validationResults;

	/** A summary of this Outcome. */
	private CommitJobStatus[] commitJobStatuses;

	public CommitJobOutcome(SaveRouters save, Router router) {
		super();
		if (save == null) throw new NullPointerException(getClass().getSimpleName() + ": missing save"); //$NON-NLS-1$
		this.save = save;
		if (router == null) throw new NullPointerException(getClass().getSimpleName() + ": missing router"); //$NON-NLS-1$
		this.router = router;
	}

	/**
	 * @return  SaveRouters
	 */
	public SaveRouters getSave() {
		return this.save;
	}

	public Router getRouter() {
		return this.router;
	}

	@Override
	public IFile getRouterFile() {
		return this.getRouter().getRouterFile();
	}

	@Override
	public String getPath() {
		// The path reported for this resource is the router's device type.
		return this.getRouter().getDeviceType();
	}

	@Override
	public ConfigElement resolve(ConfigurationModel model) {
		return null;
	}

	@Override
	public String getLabel() {
		return this.getRouterName();
	}

	@Override
	public ConfigurationAction resolveLocation(ConfigElement element) {
		return element;
	}

	@Override
	public String getDescription() {
		// Returns an empty string, not null, until an outcome has been set.
		if (getOutcome() != null) return getOutcome().getMessage();
		return ""; //$NON-NLS-1$
	}

	public String getRouterName() {
		return this.getRouter().getName();

	}

	// Resource

	@Override
	public String getImageId() {
		// Callers must not ask for an image; this resource always throws here.
		throw new IllegalStateException("CommitJobOutcome.getImageId() not expected"); //$NON-NLS-1$
	}

	@Override
	public StyledString getStyledLabel() {
		return null;
	}

	@Override
	public boolean isDraggable() {
		return false;
	}

	@Override
	public MessageInfo validateDragOver(List<ConfigElement> elements, ConfigurationOption target) {
		return UNEXPECTED_DRAG_DROP;
	}

	@Override
	public MessageInfo validateDrop(List<ConfigElement> elements, ConfigurationOption target) {
		return UNEXPECTED_DRAG_DROP;
	}

	// Job outcome, as set by #setOutcome(IStatus)
	public IStatus getOutcome() {
		return this.status;
	}

	/**
	 * Notify as property change.
	 * @param status IStatus
	 */
	public void setOutcome(IStatus status) {
		IStatus old = this.status;
		this.status = status;
		// Clearing the cached rows forces getCommitJobStatuses to rebuild them from the new
		// status.
		this.commitJobStatuses = null;
		this.changeSupport.firePropertyChange("outcome", old, this.status); //$NON-NLS-1$
		// Both events carry the old and new IStatus. PropertyChangeSupport fires nothing when old
		// and new are equal and non-null, so setting the same status object twice sends no events.
		this.changeSupport.firePropertyChange("commitJobStatuses", old, this.status); //$NON-NLS-1$
	}


	// ---------- CommitResults methods ----------

	public Commit getCommitInput() {
		return this.commitInput;
	}

	public void setCommitInput(Commit commitInput) {
		// Unlike the outcome and the validation results, changing the commit input fires no
		// property event.
		this.commitInput = commitInput;
	}

	public boolean hasCommitTime() {
		if (this.commitTime >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * @return long -1 if hasCommitTime() is false.
	 */
	public long getCommitTime() {
		return this.commitTime;
	}

	public void setCommitTime(long commitTime) {
		this.commitTime = commitTime;
	}

	/**
	 * @return validationResults
	 */
	public ValidationResult[] getValidationResults() {
		return this.validationResults;
	}
	/**
	 * @param validationResults ValidationResult[]
	 */
	public void setValidationResults(ValidationResult[] validationResults) {
		ValidationResult[] old = this.validationResults;
		this.validationResults = validationResults;
		this.changeSupport.firePropertyChange("validationResults", old, this.validationResults); //$NON-NLS-1$
	}

	// ---------- PropertyChangeSupport ----------

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.changeSupport.removePropertyChangeListener(listener);
	}


	/**
	 * Transform into table rows.
	 * @return CommitJobStatus[]
	 */
	public CommitJobStatus[] getCommitJobStatuses() {
		if (commitJobStatuses == null) {
			if (getOutcome() != null) {
				final CommitJobStatus[] array = new CommitJobStatus[1];
				// The whole outcome becomes exactly one row; the array is kept until the next
				// setOutcome.
				array[0] = new CommitJobStatus(this);
				commitJobStatuses = array;
			} else {
				commitJobStatuses = EMPTY_STATUSES;
			}
		}
		return commitJobStatuses;
	}

	/**
	 * Apply to model.
	 * @param model
	 */
	public void applyValidationResults(ConfigurationModel model) {
		// A null result array leaves the model untouched; otherwise each result is added in array
		// order.
		if (getValidationResults() != null) {
			for (ValidationResult result : getValidationResults()) {
				model.addValidationResult(result);
			}
		}
	}

	@Override
	public Object getAdapter(Class adapter) {
		return getRouter().getAdapter(adapter);
	}

	// Utility

	public static IStatus mostSevereStatus(Collection<CommitJobOutcome> outcomes) {
		// Starts from OK, so an empty collection yields OK.
		IStatus result = Status.OK_STATUS;
		for (CommitJobOutcome outcome : outcomes) {
			// A status replaces the current one only when its severity is strictly higher, so
			// among equal severities the first one wins; for WARNING, ERROR, ERROR the first ERROR
			// is returned. Every outcome must already have its status set, since it is
			// dereferenced here.
			if (outcome.getOutcome().getSeverity() > result.getSeverity()) result = outcome.getOutcome();
		}
		return result;
	}

}
