/*
 * Tree item that ties one validation result to a router file and a device type. It holds exactly
 * one child ValidationResultItem wrapping the same result, and it takes its label, description,
 * tooltip, image, location action and resolved element from that child's target. It cannot be
 * dragged, and it answers drag and drop checks with UNEXPECTED_DRAG_DROP. wrapResults turns each
 * result of a commit outcome into one such item, and all of them share the outcome's router file
 * and device type.
 */
package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.StyledString;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.ConfigurationTarget;
import com.ralletix.core.MessageInfo;
import com.ralletix.core.ValidationResult;

public class FileValidationItem implements CommitAwarePart {

	/**
	 * Shared zero-length array returned for outcomes whose results array is null.
	 */
	private static final FileValidationItem[] EMPTY = new FileValidationItem[0];
	private final IFile file;
	private final String deviceType;
	private final ValidationResultItem[] items;

	public FileValidationItem(IFile file, String deviceType, ValidationResult result) {
		super();
		if (file==null) throw new NullPointerException(getClass().getSimpleName()+": missing file");
		this.file=file;
		if (deviceType==null) throw new NullPointerException(getClass().getSimpleName()+": missing deviceType");
		this.deviceType=deviceType;
		if (result==null) throw new NullPointerException(getClass().getSimpleName()+": missing validationResult");
		
		// The child receives this item as its parent, so it reports the same file and device type;
		// getResult always reads this single element.
		items = new ValidationResultItem[] { new ValidationResultItem(this,result) }; 
	}

	private ConfigurationTarget getResult() {
		return items[0].getResult();
	}

	@Override
	public IFile getRouterFile() {
		return file;
	}

	@Override
	public String getPath() {
		// The path reported here is the device type, not a file path.
		return deviceType;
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
		return getResult().getImageId();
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

	@Override
	public ConfigElement resolve(ConfigurationModel model) throws ConfigurationException {
		return getResult().resolve(model);
	}

	public ValidationResultItem[] getValidationItems() {
		return items;
	}

	/**
	 * Example: an outcome with three results yields three items, each with its own single child; a
	 * null results array yields the shared empty array.
	 */
	public static FileValidationItem[] wrapResults(CommitJobOutcome outcome) {
		ValidationResult[] results = outcome.getValidationResults();
		if (results == null) {
			return EMPTY;
		}
		FileValidationItem[] items = new FileValidationItem[results.length];
		for (int i = 0; i < results.length; i++) {
			items[i]=new FileValidationItem(outcome.getRouter().getRouterFile(),outcome.getRouter().getDeviceType(),results[i]);
		}
		return items;
	}
}
