package com.ralletix.core;

import java.util.List;

/**
 * An element of a parsed configuration: a section, a statement, a comment or the model itself.
 * It knows its place in the tree (parent, children), its span of text, its edit path, and the
 * message (with its severity) a parser or a validation left on it.
 */
public interface ConfigElement extends ConfigurationAction, ConfigurationTarget {

	/** @return the section holding this element, or null for the model */
	ConfigSection getParent();

	/** @return the section holding this element (same as {@link #getParent()}) */
	ConfigSection getContainer();

	/** @return the nearest enclosing element that is a part, or the model */
	ConfigElement getEnclosingPart();

	/** @return the children, in text order (never null) */
	List<ConfigElement> getChildren();

	/** @return the sibling before this element, or null */
	ConfigElement getPrevious();

	/** @return the elements from the top-level ancestor down to this element (the model excluded) */
	List<ConfigElement> getPath();

	/** @return this element and all its descendants, in text order */
	List<ConfigElement> flatten();

	/** @return the model this element belongs to */
	ConfigurationModel getDocumentModel();

	/** @return the document this element was read from: its model, which knows the file */
	LocatableDocumentModel getSource();

	/** @return the keyword path the device declares this element under, or null */
	Keyword getDeclarationPath();

	/** @return the keyword path derived from the element's own path, or null for no part */
	Keyword getDerivedDeclarationPath();

	/** @return true for the model, the root of the tree */
	boolean isRoot();

	/** @return true for the model, the root of the tree */
	boolean isRootPart();

	/** @return true for a configuration line (section or statement), false for comments and the model */
	boolean isPart();

	/** @return true for a section (a line that holds other lines) or the model */
	boolean isSection();

	/** @return true for an element that stands for one missing in its model */
	boolean isPlaceholder();

	/** @return true for an element the device ignores (e.g. disabled) */
	boolean isInactive();

	/** @return true when the device protects this element against changes */
	boolean isProtected();

	/**
	 * @param other another section
	 * @return true when both sections carry the same protection
	 */
	boolean hasSameProtection(ConfigSection other);

	/** @return the text of the command this element is made of */
	String getCommandText();

	/** @return the command text of the enclosing section, or an empty text */
	String getSecondaryCommandText();

	/** @return the first word of the command, which names it */
	String getIdentifier();

	/** @return the name of the element (its command text, or the resource path of the model) */
	String getName();

	/** @return the name shown to the user */
	String getDisplayName();

	/** @return the edit path: the command texts from the top-level ancestor, joined by {@link ConfigSection#PATH_SEPARATOR} */
	String getEditPath();

	/** @return the key the element is tracked by: its command path */
	String getKey();

	/** @return the keyword naming the command of this element */
	Keyword getKeyword();

	/**
	 * @param ancestor an ancestor of this element, or null
	 * @return the command texts below the ancestor down to this element, joined by a space
	 */
	String getRelativeLabel(ConfigElement ancestor);

	/**
	 * @param extraWords words appended after the command path
	 * @return the command path of this element followed by the extra words
	 */
	String describe(String... extraWords);

	/** @return the start location (same as {@link #getStart()}) */
	ConfigurationLocation getStartLocation();

	/** @return the end location (same as {@link #getEnd()}) */
	ConfigurationLocation getEndLocation();

	/** @return the start location (same as {@link #getStart()}) */
	ConfigurationLocation getPosition();

	/** @return the message left on this element, or null */
	MessageInfo getMessage();

	/** @param message the message to leave on this element, or null to clear it */
	void setMessage(MessageInfo message);

	/** @return the severity of the message on this element, {@link Severity#NONE} without one */
	Severity getSeverity();

	/**
	 * Finds the element with the same edit path in another model.
	 *
	 * @param model the model to search
	 * @return the element found
	 * @throws ConfigurationException when the path does not resolve in the model
	 */
	ConfigElement resolveIn(ConfigurationModel model) throws ConfigurationException;

	/**
	 * @param other another element of the same model
	 * @return where this element lies relative to the other in the text
	 */
	ConfigurationOption compareWith(ConfigElement other);

	/**
	 * @param other another element, possibly of another model
	 * @return true when both have the same edit path and text
	 */
	boolean isEquivalent(ConfigElement other);

	/** @return this element as a section: itself when it is one, else its parent */
	ConfigSection asSection();

	/**
	 * Visits this element and, when asked, its descendants, in text order, giving the visitor
	 * those that are of the given type.
	 *
	 * @param <T>     the type of element visited
	 * @param type    the type of element visited
	 * @param visitor the visitor
	 * @param descend true to visit the descendants too
	 * @throws StopVisitingException when the visitor stopped the walk
	 */
	<T extends ConfigElement> void visit(Class<T> type, Visitor<? super T> visitor, boolean descend) throws StopVisitingException;

	/**
	 * A visitor of the elements of a tree.
	 *
	 * @param <T> the type of element visited
	 */
	interface Visitor<T extends ConfigElement> {

		/**
		 * @param element the element visited
		 * @throws StopVisitingException to stop the walk
		 */
		void visit(T element) throws StopVisitingException;
	}
}
