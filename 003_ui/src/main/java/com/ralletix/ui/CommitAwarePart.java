package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.StyledString;

import com.ralletix.core.ActionType;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.ConfigurationTarget;
import com.ralletix.core.MessageInfo;
import com.ralletix.core.PromptMessage;
import com.ralletix.core.Severity;

/**
 * A part of a router configuration shown outside the editor (a router, a search match, a
 * validation result, a commit outcome, an outline node): a {@link ConfigurationTarget} that
 * also knows the router file it belongs to and takes part in drag and drop, so an editor opened on
 * the file can select it ({@link RalletixEditor#bindCommitPart(CommitAwarePart)}).
 */
public interface CommitAwarePart extends ConfigurationTarget {

	/**
	 * The refusal of parts that take no drop (or of a drop of nothing).
	 */
	MessageInfo UNEXPECTED_DRAG_DROP = new PromptMessage(Severity.ERROR, ActionType.DRAG_DROP,
			"Statements cannot be dropped here"); //$NON-NLS-1$

	/**
	 * @return the workspace file of the router configuration the part belongs to
	 */
	IFile getRouterFile();

	/**
	 * @return the device type of the part, by which the device editor is found
	 */
	String getPath();

	/**
	 * @return the styled label shown for the part, or null to show the plain label
	 */
	StyledString getStyledLabel();

	/**
	 * @return the key of the part's image in the image registry, or null when it has none
	 */
	String getImageId();

	/**
	 * @param element the element found by {@link #resolve(ConfigurationModel)}
	 * @return what to select in the editor for the element
	 */
	ConfigurationAction resolveLocation(ConfigElement element);

	/**
	 * What to select for the element, as an editor asks a target for it.
	 *
	 * @param element the element found by {@link #resolve(ConfigurationModel)}
	 * @return {@link #resolveLocation(ConfigElement)}
	 */
	default ConfigurationAction actionFor(ConfigElement element) {
		// Implementations supply resolveLocation, and this method answers the same. Overriding
		// only this one makes the two disagree.
		return resolveLocation(element);
	}

	/**
	 * Names the part by its label, unless the part has something more telling.
	 */
	@Override
	default String describe() {
		// The fallback for parts with nothing more telling. The plain label is also what is shown
		// when getStyledLabel returns null.
		return getLabel();
	}

	/**
	 * @return true when the part can be dragged
	 */
	boolean isDraggable();

	/**
	 * @param items the elements dragged over the part
	 * @param destination where they would go
	 * @return the message (or refusal) to show while dragging
	 */
	MessageInfo validateDragOver(List<ConfigElement> items, ConfigurationOption destination);

	/**
	 * @param items the elements dropped on the part
	 * @param destination where they go
	 * @return the message (or refusal) of the drop
	 */
	MessageInfo validateDrop(List<ConfigElement> items, ConfigurationOption destination);
}
