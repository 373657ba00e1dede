/*
 * Tree item for one validation result, held as the child of a FileValidationItem. File and path
 * come from the parent, while label, description, tooltip, location action and resolved element
 * come from the result's target. It adapts only to CoreErrorAdapter, returning the validation
 * result itself. It cannot be dragged and rejects drops.
 */
package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.StyledString;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.ConfigurationTarget;
import com.ralletix.core.CoreErrorAdapter;
import com.ralletix.core.MessageInfo;
import com.ralletix.core.ValidationResult;

public class ValidationResultItem implements CommitAwarePart, IAdaptable {

	private final FileValidationItem parentItem;
	private final ValidationResult validationResult;

	public ValidationResultItem(FileValidationItem parent, ValidationResult result) {
		super();
		if (parent==null) throw new NullPointerException(getClass().getSimpleName()+": missing location");
		this.parentItem=parent;
		if (result==null) throw new NullPointerException(getClass().getSimpleName()+": missing validationResult");
		this.validationResult=result;
	}

	public ValidationResult getValidationResult() {
		return validationResult;
	}

	/**
	 * Package-visible so the parent item can delegate its own queries to this target.
	 */
	final ConfigurationTarget getResult() {
		return validationResult.getTarget();
	}

	@Override
	public IFile getRouterFile() {
		return parentItem.getRouterFile();
	}

	@Override
	public String getPath() {
		// Path is the parent's device type.
		return parentItem.getPath();
	}

	@Override
	public String getLabel() {
		return getResult().getLabel();
	}

	@Override
	public String getDescription() {
		return getResult().getDescription();
	}

	@Override
	public String getTooltip() {
		return getResult().getTooltip();
	}

	@Override
	public String getImageId() {
		// Unlike its parent, this item has no image id, and asking for one throws an
		// IllegalStateException.
		throw new IllegalStateException(getClass().getSimpleName()+".getImageId() not expected");
	}

	@Override
	public ConfigurationAction resolveLocation(ConfigElement option) {
		return getResult().actionFor(option);
	}

	@Override
	public StyledString getStyledLabel() {
		return null;
	}

	@Override
	public ConfigElement resolve(ConfigurationModel model) throws ConfigurationException {
		return getResult().resolve(model);
	}

	@Override
	public boolean isDraggable() {
		return false;
	}

	@Override
	public MessageInfo validateDragOver(List<ConfigElement> selectedConfigs,
			ConfigurationOption dropTarget) {
		return UNEXPECTED_DRAG_DROP;
	}

	@Override
	public MessageInfo validateDrop(List<ConfigElement> selectedConfigs,
			ConfigurationOption dropTarget) {
		return UNEXPECTED_DRAG_DROP;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		// Requires an exact class match; any other class, subtypes included, yields null.
		if (CoreErrorAdapter.class.equals(adapter)) {
			return getValidationResult();
		}
		return null;
	}

	@Override
	public String toString() {
		// Reads the file from the parent, so building the string never touches the result's
		// target.
		return getClass().getSimpleName()+" [file="+getRouterFile()+", validationResult="+validationResult+"]";
	}
}
