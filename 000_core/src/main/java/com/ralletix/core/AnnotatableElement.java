package com.ralletix.core;

/**
 * An element that carries annotations: values put on it by name by the views working with it
 * (for example the node a compare made for it).
 */
public interface AnnotatableElement {

	/**
	 * @param name      the name of the annotation
	 * @param localOnly true to look only at this element; false to look up its ancestors too
	 * @return the annotation, or null when there is none
	 */
	Object getAnnotation(String name, boolean localOnly);

	/**
	 * @param name  the name of the annotation
	 * @param value the value, or null to remove the annotation
	 */
	void setAnnotation(String name, Object value);

	/**
	 * @param name the name of the annotation
	 * @return the removed value, or null
	 */
	Object removeAnnotation(String name);
}
