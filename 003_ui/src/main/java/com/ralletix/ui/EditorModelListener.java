package com.ralletix.ui;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurableDocument;
import com.ralletix.core.ConfigurationLocation;
import com.ralletix.core.StopVisitingException;

/**
 * Keeps the folding of a {@link ConfigurationEditor} in step with the edits of its model: the
 * folding annotations of the sections taken out of the model are collected into the editor's set,
 * and replaced with those of the sections added or changed; when all parts are replaced the folding
 * is built again.
 */
class EditorModelListener implements ConfigurableDocument {

	private final ConfigurationEditor editor;

	/**
	 * @param editor the editor whose model is listened to
	 */
	EditorModelListener(ConfigurationEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onPartAdded(ConfigElement part) {
		annotate(part);
	}

	@Override
	public void onPartUpdated(ConfigElement part) {
		annotate(part);
	}

	@Override
	public void onPartRemoved(ConfigElement part) {
		collect(part);
	}

	@Override
	public void onChildAdded(ConfigElement part, ConfigurationLocation location) {
		annotate(part);
	}

	@Override
	public void onChildRemoved(ConfigElement part, ConfigurationLocation location) {
		// Removing a child changes the section's lines, so the section's folding is computed
		// again.
		annotate(part);
	}

	@Override
	public void onDetached(ConfigSection part) {
		collect(part);
	}

	@Override
	public void onPartsReset() {
		// A full reset goes through the editor's preferences change, which builds all folding
		// again.
		editor.onPreferencesChanged();
	}

	/**
	 * Collects the folding annotations of the sections of a part, to be removed on the next
	 * {@link #annotate(ConfigElement)}.
	 *
	 * @param part a part taken out of the model
	 */
	private void collect(ConfigElement part) {
		// Only sections fold. Without a projection viewer there is no annotation model to update.
		if (!part.isSection() || editor.getProjectionViewer() == null) {
			return;
		}
		final FoldingCollector collector = new FoldingCollector(editor);
		visit(part, collector);
		// The set is shared with the editor, so it is changed only under its own lock. The
		// annotations are removed on the next annotate, in the same replace as the new ones.
		synchronized (editor.projectionAnnotations) {
			editor.projectionAnnotations.addAll(collector.getAnnotations());
		}
	}

	/**
	 * Gives the sections of a part their folding annotations, removing those collected before.
	 *
	 * @param part a part added or changed
	 */
	private void annotate(ConfigElement part) {
		final ProjectionViewer viewer = editor.getProjectionViewer();
		final ConfigurationDocument document = editor.getConfigurationDocument();
		if (!part.isSection() || viewer == null || document == null
			|| viewer.getProjectionAnnotationModel() == null) {
			return;
		}
		final ProjectionAnnotationModel model = viewer.getProjectionAnnotationModel();
		final FoldingAnnotator annotator = new FoldingAnnotator(editor, document);
		visit(part, annotator);
		final Annotation[] removed;
		synchronized (editor.projectionAnnotations) {
			// Copied and cleared under the lock, so annotations collected meanwhile wait for the
			// next pass instead of being lost.
			removed = editor.projectionAnnotations.toArray(new Annotation[editor.projectionAnnotations.size()]);
			editor.projectionAnnotations.clear();
		}
		// Annotations kept by changed sections are moved to their new positions.
		for (Annotation annotation : annotator.annotationPositions.keySet()) {
			if (model.getPosition(annotation) != null) {
				model.modifyAnnotationPosition(annotation, annotator.annotationPositions.get(annotation));
			}
		}
		// Annotations already in the model were moved above. Only new ones are left to add.
		annotator.annotationPositions.keySet().removeIf(annotation -> model.getPosition(annotation) != null);
		model.replaceAnnotations(removed, annotator.annotationPositions);
	}

	/**
	 * @param part the part visited with its descendants
	 * @param visitor the visitor of its sections
	 */
	private static void visit(ConfigElement part, ConfigElement.Visitor<ConfigSection> visitor) {
		try {
			part.visit(ConfigSection.class, visitor, true);
		}
		catch (StopVisitingException e) {
			// These visitors never stop a visit, so a stop here is a programming error, turned
			// into an unchecked exception.
			throw new IllegalStateException("Visitor doesn't use stop", e); //$NON-NLS-1$
		}
	}
}
