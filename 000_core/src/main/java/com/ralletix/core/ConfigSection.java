package com.ralletix.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * A line of a parsed configuration with the lines it holds: a section (a line holding other
 * lines), a statement, a comment, or the {@link ConfigurationModel} at the root. A device's
 * {@link ConfigurationParser} creates them with their text and locations and puts them together
 * with {@link #add(ConfigSection)}.
 */
public class ConfigSection implements AnnotatedSection, ConfigurationPart, AnnotatableElement {

	/** The separator of the command texts in an edit path. */
	public static final String PATH_SEPARATOR = " > "; //$NON-NLS-1$

	/**
	 * The kinds of element.
	 */
	public enum Kind {
		/** The model at the root of the tree. */
		ROOT,
		/** A line that holds other lines. */
		SECTION,
		/** A line that holds no other line. */
		STATEMENT,
		/** A comment, which annotates the line after it. */
		COMMENT,
		/** A line the device expects that the text lacks. */
		PLACEHOLDER
	}

	private final Kind kind;

	private final String text;

	private ConfigurationLocation start;

	private ConfigurationLocation end;

	private ConfigSection parent;

	/** The model this element was taken out of, which it still belongs to as a part of its document. */
	private ConfigurationModel removedFrom;

	private final List<ConfigSection> children = new ArrayList<>();

	private MessageInfo message;

	private final Map<String, Object> properties = new HashMap<>();

	private boolean inactive;

	private boolean negated;

	private String protection;

	private Keyword declarationPath;

	/**
	 * @param kind  the kind of element
	 * @param text  the command (or comment) text, without the indentation
	 * @param start the location of the first character of the text
	 * @param end   the location after the last character of the last line the element holds
	 */
	public ConfigSection(Kind kind, String text, ConfigurationLocation start, ConfigurationLocation end) {
		this.kind = kind;
		this.text = text;
		this.start = start;
		this.end = end;
	}

	/**
	 * Appends a child.
	 *
	 * @param child the child, which must not have a parent yet
	 * @return the child
	 */
	public ConfigSection add(ConfigSection child) {
		insertChild(children.size(), child);
		return child;
	}

	void insertChild(int index, ConfigSection child) {
		// A child keeps one parent. To move an element, remove it from its parent first, which
		// clears this field.
		if (child.parent != null) {
			throw new IllegalStateException(String.format("%s already belongs to %s", child.describe(), child.parent.describe())); //$NON-NLS-1$
		}
		children.add(index, child);
		child.parent = this;
	}

	void removeChild(ConfigSection child) {
		if (children.remove(child)) {
			// The model is found while the child is still attached, because getDocumentModel
			// climbs the parents; clearing the parent first would lose it. The detached child
			// keeps reporting that model.
			child.removedFrom = child.getDocumentModel();
			child.parent = null;
		}
	}

	/**
	 * @return the kind of element
	 */
	public Kind getKind() {
		return kind;
	}

	/**
	 * @param inactive true when the device ignores this element
	 */
	public void setInactive(boolean inactive) {
		this.inactive = inactive;
	}

	/**
	 * @param negated true when the command of this element removes a setting
	 */
	public void setNegated(boolean negated) {
		this.negated = negated;
	}

	/**
	 * @param protection the name of the protection the device puts on this element, or null
	 */
	public void setProtection(String protection) {
		this.protection = protection;
	}

	/**
	 * @param declarationPath the keyword path the device declares this element under, or null
	 */
	public void setDeclarationPath(Keyword declarationPath) {
		this.declarationPath = declarationPath;
	}

	@Override
	public Keyword getDeclarationPath() {
		return declarationPath;
	}

	@Override
	public Keyword getDerivedDeclarationPath() {
		return isPart() ? getKeyword() : null;
	}

	/**
	 * @return true when the command of this element removes a setting
	 */
	public boolean isNegated() {
		return negated;
	}

	@Override
	public boolean isInactive() {
		return inactive;
	}

	@Override
	public boolean isProtected() {
		return protection != null;
	}

	@Override
	public boolean hasSameProtection(ConfigSection other) {
		// Two unprotected elements (both null) count as the same protection. A null other never
		// does.
		return other != null && Objects.equals(protection, other.protection);
	}

	@Override
	public ConfigSection getParent() {
		return parent;
	}

	@Override
	public ConfigSection getContainer() {
		return parent;
	}

	@Override
	public ConfigElement getEnclosingPart() {
		ConfigSection current = parent;
		// Comments and other non-part containers are skipped. A top-level element gets the model;
		// the model itself, or a detached top element, gets null.
		while (current != null && !current.isPart() && !current.isRoot()) {
			current = current.parent;
		}
		return current;
	}

	@Override
	public List<ConfigElement> getChildren() {
		return Collections.unmodifiableList(children);
	}

	/**
	 * @return the children that are statements or sections: the lines, in text order
	 */
	public List<ConfigSection> getStatements() {
		return childrenOf(Kind.SECTION, Kind.STATEMENT);
	}

	/**
	 * @return the comments among the children
	 */
	public List<ConfigElement> getAnnotations() {
		return new ArrayList<ConfigElement>(childrenOf(Kind.COMMENT));
	}

	private List<ConfigSection> childrenOf(Kind... wanted) {
		List<ConfigSection> result = new ArrayList<>();
		for (ConfigSection child : children) {
			if (Arrays.asList(wanted).contains(child.kind)) {
				result.add(child);
			}
		}
		return result;
	}

	/**
	 * @return the comments right before this element, in text order
	 */
	public List<ConfigElement> getLeadingElements() {
		List<ConfigElement> result = new ArrayList<>();
		if (parent != null) {
			// indexOf uses equals, which ConfigSection does not override, so it finds this very
			// element. The walk stops at the first sibling that is not a comment, and inserting at
			// 0 keeps text order.
			for (int i = parent.children.indexOf(this) - 1; i >= 0 && parent.children.get(i).kind == Kind.COMMENT; i--) {
				result.add(0, parent.children.get(i));
			}
		}
		return result;
	}

	@Override
	public List<ConfigurationPart> getChildParts() {
		List<ConfigurationPart> result = new ArrayList<>();
		for (ConfigSection child : children) {
			if (child.isPart()) {
				result.add(child);
			}
		}
		return result;
	}

	@Override
	public ConfigElement getPrevious() {
		if (parent == null) {
			return null;
		}
		int index = parent.children.indexOf(this);
		return index > 0 ? parent.children.get(index - 1) : null;
	}

	@Override
	public List<ConfigElement> getPath() {
		List<ConfigElement> path = new ArrayList<>();
		// Stops before the model, so a top-level line has a path of one. A detached subtree's path
		// starts at its own top element.
		for (ConfigSection current = this; current != null && !current.isRoot(); current = current.parent) {
			path.add(0, current);
		}
		return path;
	}

	@Override
	public List<ConfigElement> flatten() {
		List<ConfigElement> result = new ArrayList<>();
		result.add(this);
		for (ConfigSection child : children) {
			result.addAll(child.flatten());
		}
		return result;
	}

	@Override
	public LocatableDocumentModel getSource() {
		return getDocumentModel();
	}

	@Override
	public ConfigurationModel getDocumentModel() {
		ConfigSection current = this;
		while (current.parent != null) {
			current = current.parent;
		}
		// A detached subtree has no model at its top, so it falls back to the model it was removed
		// from. An element never added to a model gets null.
		return current instanceof ConfigurationModel ? (ConfigurationModel)current : current.removedFrom;
	}

	/**
	 * @param ancestor a possible ancestor
	 * @return true when this element is the given one or lies inside it
	 */
	public boolean isWithin(ConfigElement ancestor) {
		for (ConfigSection current = this; current != null; current = current.parent) {
			if (current == ancestor) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isRoot() {
		return kind == Kind.ROOT;
	}

	@Override
	public boolean isRootPart() {
		return kind == Kind.ROOT;
	}

	@Override
	public boolean isPart() {
		// A placeholder counts as a part, so it is moved, compared and searched like a line. It is
		// not a section, though, so an insert into it is refused.
		return kind == Kind.SECTION || kind == Kind.STATEMENT || kind == Kind.PLACEHOLDER;
	}

	@Override
	public boolean isSection() {
		return kind == Kind.SECTION || kind == Kind.ROOT;
	}

	@Override
	public boolean isPlaceholder() {
		return kind == Kind.PLACEHOLDER;
	}

	@Override
	public String getCommandText() {
		return text;
	}

	@Override
	public String getSecondaryCommandText() {
		return parent != null && parent.isPart() ? parent.getCommandText() : ""; //$NON-NLS-1$
	}

	@Override
	public String getIdentifier() {
		String trimmed = text.trim();
		int space = trimmed.indexOf(' ');
		// Only a space ends the first word: "interface eth0" gives "interface", while a text
		// separated by tabs gives the whole text.
		return space < 0 ? trimmed : trimmed.substring(0, space);
	}

	@Override
	public String getName() {
		return text;
	}

	@Override
	public String getDisplayName() {
		return getLabel();
	}

	@Override
	public String getLabel() {
		return text;
	}

	/**
	 * @return the label of the node shown for this element in a compare
	 */
	public String getNodeLabel() {
		return getLabel();
	}

	/**
	 * @return the key of the image shown for this element: the name of its kind
	 */
	@Override
	public String getImageId() {
		return kind.name().toLowerCase(Locale.ROOT);
	}

	@Override
	public String getDescription() {
		return String.format("%s %s at %s", getImageId(), describe(), LocationFactory.describe(start)); //$NON-NLS-1$
	}

	@Override
	public String describe() {
		return getEditPath();
	}

	@Override
	public String describe(String... extraWords) {
		StringBuilder result = new StringBuilder(getCommandPath());
		for (String word : extraWords) {
			if (result.length() > 0) {
				// A space goes in only once something is written, so an empty command path gives
				// no leading space.
				result.append(' ');
			}
			result.append(word);
		}
		return result.toString();
	}

	@Override
	public String getEditPath() {
		StringBuilder path = new StringBuilder();
		for (ConfigElement element : getPath()) {
			if (path.length() > 0) {
				path.append(PATH_SEPARATOR);
			}
			path.append(element.getCommandText());
		}
		return path.toString();
	}

	/**
	 * @return the command texts from the top-level ancestor down to this element, joined by a space
	 */
	public String getCommandPath() {
		return getRelativeLabel(null);
	}

	@Override
	public String getKey() {
		return getCommandPath();
	}

	@Override
	public Keyword getKeyword() {
		List<String> words = new ArrayList<>();
		for (ConfigElement element : getPath()) {
			words.add(element.getIdentifier());
		}
		return new Keyword(words);
	}

	@Override
	public String getRelativeLabel(ConfigElement ancestor) {
		StringBuilder label = new StringBuilder();
		for (ConfigSection current = this; current != null && current != ancestor && !current.isRoot(); current = current.parent) {
			// Builds from this element upward, prepending each text; the ancestor and the model
			// are left out. With "interface eth0" holding "mtu 1500", null gives "interface eth0
			// mtu 1500" and the interface as ancestor gives "mtu 1500".
			label.insert(0, label.length() > 0 ? current.text + ' ' : current.text);
		}
		return label.toString();
	}

	@Override
	public ConfigurationLocation getStart() {
		return start;
	}

	@Override
	public ConfigurationLocation getEnd() {
		return end;
	}

	@Override
	public ConfigurationLocation getStartLocation() {
		return start;
	}

	@Override
	public ConfigurationLocation getEndLocation() {
		return end;
	}

	@Override
	public ConfigurationLocation getPosition() {
		return start;
	}

	@Override
	public void setPositions(ConfigurationLocation newStart, ConfigurationLocation newEnd, boolean notify) {
		this.start = newStart;
		this.end = newEnd;
		ConfigurationModel model;
		// Listeners are told only when notify is set and a model is found. An element never added
		// to a model just takes the new locations.
		if (notify && (model = getDocumentModel()) != null) {
			model.firePartUpdated(this);
		}
	}

	/**
	 * @param location a location
	 * @return true when the location lies in the text this element holds (its end included)
	 */
	public boolean holds(ConfigurationLocation location) {
		// Both ends are inclusive here, though ends are exclusive elsewhere. A location at one
		// element's end and the next one's start is held by both, and lookups that take the first
		// holder pick the earlier one.
		return LocationFactory.compare(location, start) != ConfigurationOption.BEFORE
			&& LocationFactory.compare(location, end) != ConfigurationOption.AFTER;
	}

	/**
	 * @param last the section a span ends with, or null
	 * @return the innermost section holding both this section and the last one: this section
	 *         without a last one, else their nearest common ancestor (or one of them)
	 */
	public ConfigSection spanTo(ConfigSection last) {
		if (last == null) {
			return this;
		}
		// Climbs from this section; the first ancestor that also holds the last section is the
		// common one. Sections of different trees share none, and then this section is returned.
		for (ConfigSection current = this; current != null; current = current.parent) {
			if (last.isWithin(current)) {
				return current;
			}
		}
		return this;
	}

	/**
	 * Widens a range to cover this one too, when both overlap or touch.
	 *
	 * @param range a range of the same text
	 * @return true when the range now covers this one; false when they lie apart and the range is
	 *         unchanged
	 */
	public boolean mergeInto(ConfigSection range) {
		// Touching counts as overlap, since an equal location is neither AFTER nor BEFORE: range
		// 1:1-3:1 and this 3:1-5:1 give 1:1-5:1. Listeners are not told.
		if (LocationFactory.compare(start, range.end) == ConfigurationOption.AFTER
			|| LocationFactory.compare(end, range.start) == ConfigurationOption.BEFORE) {
			return false;
		}
		ConfigurationLocation newStart = LocationFactory.compare(start, range.start) == ConfigurationOption.BEFORE ? start : range.start;
		ConfigurationLocation newEnd = LocationFactory.compare(end, range.end) == ConfigurationOption.AFTER ? end : range.end;
		range.setPositions(newStart, newEnd, false);
		return true;
	}

	@Override
	public MessageInfo getMessage() {
		return message;
	}

	@Override
	public void setMessage(MessageInfo message) {
		this.message = message;
	}

	@Override
	public Severity getSeverity() {
		return message == null ? Severity.NONE : message.getSeverity();
	}

	@Override
	public Severity getTotalSeverity() {
		Severity total = getSeverity();
		for (ConfigSection child : children) {
			Severity childSeverity = child.getTotalSeverity();
			// Takes the highest severity of this element and every descendant, by the ordering of
			// Severity.
			if (childSeverity.compareTo(total) > 0) {
				total = childSeverity;
			}
		}
		return total;
	}

	/**
	 * @param messageId the id of a message
	 * @return this element or the first descendant carrying a message of that id, or null
	 */
	public ConfigElement findByMessageId(int messageId) {
		// flatten is in text order with this element first, so the first carrier in the text wins.
		for (ConfigElement element : flatten()) {
			if (element.getMessage() != null && element.getMessage().id() == messageId) {
				return element;
			}
		}
		return null;
	}

	@Override
	public ConfigElement resolve(ConfigurationModel model) throws ConfigurationException {
		// The model has an empty edit path, which would not resolve, so it maps to the other model
		// directly.
		if (isRoot()) {
			return model;
		}
		return model.resolvePath(getEditPath());
	}

	@Override
	public ConfigElement resolveIn(ConfigurationModel model) throws ConfigurationException {
		return resolve(model);
	}

	@Override
	public ConfigurationOption compareWith(ConfigElement other) {
		return LocationFactory.compare(start, other.getStart());
	}

	@Override
	public boolean isEquivalent(ConfigElement other) {
		// Children are not compared. The same edit path means the same command texts all the way
		// from the top.
		return other != null && other.isPart() == isPart() && other.getEditPath().equals(getEditPath());
	}

	@Override
	public ConfigSection asSection() {
		return this;
	}

	/**
	 * @param other the element this one is compared with
	 * @return null when both have the same text and children, else a text naming the difference
	 */
	public String describeDifference(ConfigSection other) {
		if (other == null) {
			return String.format("only %s", getCommandText()); //$NON-NLS-1$
		}
		if (!text.equals(other.text)) {
			return String.format("%s / %s", text, other.text); //$NON-NLS-1$
		}
		// Children are compared by position, comments included. Only the first differing child is
		// named, not every one.
		if (children.size() != other.children.size()) {
			return String.format("%d / %d lines", children.size(), other.children.size()); //$NON-NLS-1$
		}
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).describeDifference(other.children.get(i)) != null) {
				return String.format("changed %s", children.get(i).getCommandText()); //$NON-NLS-1$
			}
		}
		return null;
	}

	@Override
	public <T extends ConfigElement> void visit(Class<T> type, Visitor<? super T> visitor, boolean descend) throws StopVisitingException {
		if (type.isInstance(this)) {
			visitor.visit(type.cast(this));
		}
		if (descend) {
			// Walks a copy, so a visitor may add or remove children of this element without
			// breaking the loop.
			for (ConfigSection child : new ArrayList<>(children)) {
				child.visit(type, visitor, true);
			}
		}
	}

	@Override
	public Object getAnnotation(String name, boolean localOnly) {
		return getProperty(name, localOnly);
	}

	@Override
	public void setAnnotation(String name, Object value) {
		setProperty(name, value);
	}

	@Override
	public Object removeAnnotation(String name) {
		return removeProperty(name);
	}

	@Override
	public Object getProperty(String name, boolean localOnly) {
		Object value = properties.get(name);
		// A name missing here is looked up in the ancestors unless localOnly is set. Setting null
		// removes the entry, so an element cannot hide an ancestor's value with null.
		if (value == null && !localOnly && parent != null) {
			value = parent.getProperty(name, false);
		}
		return value;
	}

	@Override
	public void setProperty(String name, Object value) {
		if (value == null) {
			properties.remove(name);
		} else {
			properties.put(name, value);
		}
	}

	@Override
	public Object removeProperty(String name) {
		return properties.remove(name);
	}

	@Override
	public void removeAnnotations(String name) {
		// Clears this element and its descendants only; a value set on an ancestor is still
		// inherited through getProperty.
		for (ConfigElement element : flatten()) {
			((ConfigSection)element).properties.remove(name);
		}
	}

	@Override
	public String toString() {
		return getImageId() + ' ' + getEditPath();
	}
}
