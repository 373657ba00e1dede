package com.ralletix.ui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;

/**
 * Visits the sections of a configuration tree and gives each section that holds other lines a
 * folding annotation over its full lines. The annotation is stored on the section under the
 * editor's projection annotation id, so a section keeps its annotation (and whether it is
 * collapsed) until the editor clears them; a new annotation starts collapsed for an inactive
 * section when the "CollapseInactiveSections" preference is on. With "CollapseWithAnnotations" the
 * folded range starts at the comments before the section.
 */
class FoldingAnnotator implements ConfigElement.Visitor<ConfigSection> {

	/** The folding annotations and their positions, for the projection annotation model. */
	final Map<Annotation, Position> annotationPositions = new HashMap<Annotation, Position>();

	private final ConfigurationEditor editor;

	private final ConfigurationDocument document;

	private final boolean collapseInactive;

	private final boolean withAnnotations;

	/**
	 * @param editor the editor folding its text
	 * @param document the document of the sections visited
	 */
	FoldingAnnotator(ConfigurationEditor editor, ConfigurationDocument document) {
		this.editor = editor;
		this.document = document;
		final IPreferenceStore preferences = RalletixUi.getDefault().getPreferenceStore();
		// The preferences are read once here. A change applies only to annotators created later.
		collapseInactive = preferences.getBoolean("CollapseInactiveSections"); //$NON-NLS-1$
		withAnnotations = preferences.getBoolean("CollapseWithAnnotations"); //$NON-NLS-1$
	}

	@Override
	public void visit(ConfigSection section) {
		// The root never folds, and a section without children has nothing to hide.
		if (section.isRoot() || section.getChildren().isEmpty()) {
			return;
		}
		final Position position = foldingPosition(section);
		if (position == null) {
			return;
		}
		// Reusing the stored annotation keeps its collapsed state across edits. A new one starts
		// collapsed only for an inactive section with the preference on.
		Object annotation = section.getProperty(editor.projectionAnnotationId, true);
		if (!(annotation instanceof ProjectionAnnotation)) {
			annotation = new ProjectionAnnotation(collapseInactive && section.isInactive());
			section.setProperty(editor.projectionAnnotationId, annotation);
		}
		annotationPositions.put((ProjectionAnnotation) annotation, position);
	}

	/**
	 * @param section a section holding other lines
	 * @return the full lines of the section (and of its comments, when they are folded with it), or
	 *         null when they are a single line
	 */
	private Position foldingPosition(ConfigSection section) {
		try {
			final IRegion region = document.regionOf(section);
			int start = region.getOffset();
			final List<ConfigElement> comments = section.getLeadingElements();
			if (withAnnotations && !comments.isEmpty()) {
				start = document.regionOf(comments.get(0)).getOffset();
			}
			// This is the last character of the section, not one past it. For example, offset 10
			// and length 5 give 14, so a trailing line break does not pull in the next line. A
			// zero length gives the offset itself.
			final int end = region.getOffset() + Math.max(region.getLength() - 1, 0);
			final int startLine = document.getLineOfOffset(start);
			final int endLine = document.getLineOfOffset(end);
			// A range on one line gives nothing to fold.
			if (endLine <= startLine) {
				return null;
			}
			final int offset = document.getLineOffset(startLine);
			// The range runs to the start of the next line, so whole lines fold, including the
			// last line break; on the last line it ends at the document end. For example, start
			// line at offset 40 and next line after the end at 90 give Position(40, 50).
			final int endOffset = endLine + 1 < document.getNumberOfLines()
				? document.getLineOffset(endLine + 1) : document.getLength();
			return new Position(offset, endOffset - offset);
		}
		catch (BadLocationException e) {
			// A region outside the document gives no folding for this section instead of failing
			// the whole visit.
			editor.logger.debug("No folding for {}", section, e); //$NON-NLS-1$
			return null;
		}
	}
}
