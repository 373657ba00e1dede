package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.source.Annotation;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;

/**
 * Visits the sections of a configuration tree and collects the folding annotations a
 * {@link ConfigurationEditor} stored on them (under its projection annotation id).
 */
class FoldingCollector implements ConfigElement.Visitor<ConfigSection> {

	private final ConfigurationEditor editor;

	private final List<Annotation> annotations = new ArrayList<Annotation>();

	/**
	 * @param editor the editor whose annotations are collected
	 */
	FoldingCollector(ConfigurationEditor editor) {
		this.editor = editor;
	}

	@Override
	public void visit(ConfigSection section) {
		final Object annotation = section.getProperty(editor.projectionAnnotationId, true);
		// Sections that were never annotated hold nothing and are skipped.
		if (annotation instanceof Annotation) {
			annotations.add((Annotation) annotation);
		}
	}

	/**
	 * @return the annotations found on the sections visited
	 */
	List<Annotation> getAnnotations() {
		// The list itself is returned, not a copy. The caller adds its elements to the editor's
		// set.
		return annotations;
	}
}
