package com.ralletix.core;

/**
 * An element carrying named properties (such as the id of the marker shown for its message), and
 * the severity of the messages in its subtree.
 */
public interface AnnotatedSection extends ConfigurationPart {

	/**
	 * @param name      the property name
	 * @param localOnly true to look only at this element; false to look up its ancestors too
	 * @return the value, or null
	 */
	Object getProperty(String name, boolean localOnly);

	/**
	 * @param name  the property name
	 * @param value the value, or null to remove the property
	 */
	void setProperty(String name, Object value);

	/**
	 * @param name the property name
	 * @return the removed value, or null
	 */
	Object removeProperty(String name);

	/**
	 * Removes the property of the given name from this element and all its descendants.
	 *
	 * @param name the property name
	 */
	void removeAnnotations(String name);

	/**
	 * @return the highest severity of the messages of this element and its descendants
	 */
	Severity getTotalSeverity();
}
