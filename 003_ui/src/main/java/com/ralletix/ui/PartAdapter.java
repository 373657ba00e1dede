package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.viewers.StyledString;

import com.ralletix.core.ActionType;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.LocationFactory;
import com.ralletix.core.MessageInfo;
import com.ralletix.core.PromptMessage;
import com.ralletix.core.Severity;
import com.ralletix.core.Strings;
import com.ralletix.core.TextRange;

/**
 * Wraps a configuration element (or the model of a whole document) as a {@link CommitAwarePart},
 * so it can be opened in its editor, shown in trees and used as a drop target. An optional text
 * range, relative to the element's position, narrows what is selected in the editor.
 */
public class PartAdapter extends PlatformObject implements CommitAwarePart {

	private final ConfigElement part;
	private final TextRange location;

	/**
	 * @param part the element, or the model of a document
	 */
	public PartAdapter(ConfigElement part) {
		this(part, null);
	}

	/**
	 * @param part the element, or the model of a document
	 * @param location the range to select, relative to the element's position, or null to select
	 *            the element
	 */
	public PartAdapter(ConfigElement part, TextRange location) {
		if (part == null) {
			// A null part would otherwise fail later in every getter. It is refused when the
			// adapter is built.
			throw new NullPointerException(getClass().getSimpleName() + ": missing part"); //$NON-NLS-1$
		}
		this.part = part;
		this.location = location;
	}

	/**
	 * @return the wrapped element
	 */
	public ConfigElement getPart() {
		return part;
	}

	/**
	 * The file the element's document was read from.
	 */
	@Override
	public IFile getRouterFile() {
		final String resourcePath = part.getDocumentModel().getResourcePath();
		// A null resource path is a document not read from a workspace file, so there is no file.
		return resourcePath == null ? null : RouterFileUtils.getResourceFile(resourcePath);
	}

	/**
	 * The device type of the router the element's file belongs to, or null when the file belongs
	 * to no router.
	 */
	@Override
	public String getPath() {
		final String resourcePath = part.getDocumentModel().getResourcePath();
		if (resourcePath == null) {
			return null;
		}
		// The router is loaded again on every call; nothing is cached here.
		final Router router = RouterFileUtils.loadRouter(resourcePath);
		return router == null ? null : router.getDeviceType();
	}

	@Override
	public String getLabel() {
		return part.getLabel();
	}

	@Override
	public String getDescription() {
		return part.getDescription();
	}

	/**
	 * The element's own name for itself.
	 */
	@Override
	public String describe() {
		return part.describe();
	}

	/**
	 * No styled label: the plain label is shown.
	 */
	@Override
	public StyledString getStyledLabel() {
		return null;
	}

	/**
	 * Sections show the image of their kind; other elements have none.
	 */
	@Override
	public String getImageId() {
		if (part instanceof ConfigSection) {
			return ((ConfigSection) part).getImageId();
		}
		return null;
	}

	@Override
	public ConfigElement resolve(ConfigurationModel model) throws ConfigurationException {
		return part.resolve(model);
	}

	/**
	 * The range given at construction, taken from the element's position, or else the element.
	 */
	@Override
	public ConfigurationAction resolveLocation(ConfigElement element) {
		if (location != null && element != null) {
			// The range goes with the position of the element passed in, not that of the part
			// given at construction, so it follows the element as resolved in the current model.
			return LocationFactory.create(element.getPosition(), location.getStart(), location.getEnd());
		}
		// Without a range, or with a null element, the element itself is returned, null included.
		return element;
	}

	/**
	 * Every element but the root of a document can be dragged.
	 */
	@Override
	public boolean isDraggable() {
		// The root stands for the whole document and cannot be dragged.
		return !part.isRoot();
	}

	/**
	 * Copying statements onto the part is offered with a prompt naming them.
	 */
	@Override
	public MessageInfo validateDragOver(List<ConfigElement> items, ConfigurationOption destination) {
		if (items.isEmpty()) {
			// An empty drag has nothing to name in the prompt, so it is refused.
			return UNEXPECTED_DRAG_DROP;
		}
		// Any non-empty drag is offered as a copy, whatever the destination and whichever document
		// the items come from.
		return new PromptMessage(Severity.NONE, ActionType.DRAG_DROP,
				String.format("Copy %s to %s", names(items), Strings.quote(getLabel()))); //$NON-NLS-1$
	}

	/**
	 * Statements can be moved onto the part only within the part's own document.
	 */
	@Override
	public MessageInfo validateDrop(List<ConfigElement> items, ConfigurationOption destination) {
		if (items.isEmpty()) {
			return UNEXPECTED_DRAG_DROP;
		}
		for (ConfigElement item : items) {
			// Document models are compared by identity. An item from another document, even one
			// with the same text, refuses the whole drop.
			if (item.getDocumentModel() != part.getDocumentModel()) {
				return UNEXPECTED_DRAG_DROP;
			}
		}
		return new PromptMessage(Severity.NONE, ActionType.DRAG_DROP,
				String.format("Move %s to %s", names(items), Strings.quote(getLabel()))); //$NON-NLS-1$
	}

	private static String names(List<ConfigElement> items) {
		final List<String> names = new ArrayList<String>(items.size());
		for (ConfigElement item : items) {
			names.add(Strings.quote(item.getLabel()));
		}
		return Strings.join(names, null, ", ", " and ", null, null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String toString() {
		return "PartAdapter [part=" + part + ", location=" + location + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
