package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;

import com.ralletix.core.AnnotatedSection;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;

/**
 * Expands or collapses the folded children of the section under the cursor in a
 * {@link ConfigurationEditor}. The editor keeps each section's projection annotation on the
 * section under the editor's annotation key.
 */
public class ExpandCollapseChildrenAction extends BaseEditorAction {

	/**
	 * The key under which the editor keeps the projection annotation of a section.
	 */
	private final String scopeKey;

	/**
	 * <code>true</code> to expand the children, <code>false</code> to collapse them.
	 */
	private final boolean expand;

	/**
	 * @param bundle
	 *            the resource bundle holding the action's texts
	 * @param prefix
	 *            the key prefix of the action in the bundle
	 * @param editor
	 *            the editor the action works on
	 * @param scopeKey
	 *            the key under which the editor keeps the projection annotation of a section
	 * @param expand
	 *            <code>true</code> to expand the children, <code>false</code> to collapse them
	 */
	public ExpandCollapseChildrenAction(ResourceBundle bundle, String prefix, ConfigurationEditor editor,
		String scopeKey, boolean expand) {
		super(bundle, prefix, editor);
		this.scopeKey = scopeKey;
		this.expand = expand;
	}

	@Override
	protected ITextSelection computeSelection(IDocument document, int offset, int length) {
		// Used only to change folding: null is always returned, so the selection is untouched. Any
		// missing piece (another document type, no projection viewer, no model, no element) means
		// nothing is done.
		final ConfigurationEditor editor = (ConfigurationEditor) getEditor();
		if (!(document instanceof ConfigurationDocument) || !(editor.getActiveTextViewer() instanceof ProjectionViewer)) {
			return null;
		}
		final ProjectionAnnotationModel model = ((ProjectionViewer) editor.getActiveTextViewer()).getProjectionAnnotationModel();
		final ConfigElement element = ((ConfigurationDocument) document).findElementAt(offset);
		if (model == null || element == null) {
			return null;
		}
		// On a line without children the children of its enclosing section are meant.
		ConfigSection section;
		if (element instanceof ConfigSection && !element.getChildren().isEmpty()) {
			section = (ConfigSection) element;
		} else {
			// A section with no children also falls back to its container. An element with no
			// container does nothing.
			section = element.getContainer();
		}
		if (section == null) {
			return null;
		}
		// Only direct children change; their own children keep their folded state.
		for (ConfigElement child : section.getChildren()) {
			// Children that carry no projection annotation (never folded, or a single line) are
			// skipped.
			if (child instanceof AnnotatedSection) {
				final Object annotation = ((AnnotatedSection) child).getProperty(scopeKey, true);
				if (annotation instanceof ProjectionAnnotation) {
					if (expand) {
						model.expand((ProjectionAnnotation) annotation);
					} else {
						model.collapse((ProjectionAnnotation) annotation);
					}
				}
			}
		}
		// The selection stays where it is.
		return null;
	}
}
