package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.StyledString;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.MessageInfo;

/**
 * The row of a commit job outcome that shows its status; as a part it stands for the outcome's
 * router, so everything but the status is the outcome's.
 */
public class CommitJobStatus implements CommitAwarePart, IAdaptable {

	private final CommitJobOutcome outcome;

	/**
	 * @param outcome the outcome whose status the row shows
	 */
	public CommitJobStatus(CommitJobOutcome outcome) {
		// Fails at construction with a named message, rather than later on the first call passed
		// to a null outcome.
		if (outcome == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing outcome"); //$NON-NLS-1$
		}
		this.outcome = outcome;
	}

	/**
	 * @return the outcome the row belongs to
	 */
	public CommitJobOutcome getCommitJobOutcome() {
		return outcome;
	}

	/**
	 * @return the status of the outcome
	 */
	public IStatus getStatus() {
		// The status is the only thing the row answers for itself. Every other method passes
		// through to the outcome.
		return outcome.getOutcome();
	}

	@Override
	public IFile getRouterFile() {
		return outcome.getRouterFile();
	}

	@Override
	public String getPath() {
		return outcome.getPath();
	}

	@Override
	public String getLabel() {
		return outcome.getLabel();
	}

	@Override
	public String getDescription() {
		return outcome.getDescription();
	}

	@Override
	public StyledString getStyledLabel() {
		return outcome.getStyledLabel();
	}

	@Override
	public String getImageId() {
		return outcome.getImageId();
	}

	@Override
	public ConfigElement resolve(ConfigurationModel model) throws ConfigurationException {
		// Resolves to the outcome's element, so an editor selects the same thing for the row as
		// for its outcome.
		return outcome.resolve(model);
	}

	@Override
	public ConfigurationAction resolveLocation(ConfigElement element) {
		return outcome.resolveLocation(element);
	}

	@Override
	public boolean isDraggable() {
		return outcome.isDraggable();
	}

	@Override
	public MessageInfo validateDragOver(List<ConfigElement> items, ConfigurationOption destination) {
		return outcome.validateDragOver(items, destination);
	}

	@Override
	public MessageInfo validateDrop(List<ConfigElement> items, ConfigurationOption destination) {
		return outcome.validateDrop(items, destination);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		// Adapters come from the outcome, so the row adapts as the outcome it stands for.
		return outcome.getAdapter(adapter);
	}
}
