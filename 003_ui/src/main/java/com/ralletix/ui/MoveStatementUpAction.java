package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;

import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.Severity;

/**
 * Moves the selected statements of a {@link ConfigurationEditor} above the statement before them.
 * The statements must have the same parent; at the top nothing moves.
 */
public class MoveStatementUpAction extends BaseEditorAction {

	/**
	 * @param bundle the bundle of the action's label, tooltip and description
	 * @param prefix the key prefix of the action in the bundle
	 * @param editor the editor
	 */
	public MoveStatementUpAction(ResourceBundle bundle, String prefix, ConfigurationEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	protected ITextSelection computeSelection(IDocument document, int offset, int length) {
		if (!(document instanceof ConfigurationDocument)) {
			return null;
		}
		final ConfigurationDocument editDocument = (ConfigurationDocument) document;
		final ConfigSection first;
		final ConfigSection last;
		try {
			first = editDocument.sectionAt(offset, false);
			// Uses the last selected character, not the one after it, so a selection that ends
			// exactly at a statement's end does not reach into the next statement. Offset 10 and
			// length 5 look up 14; a zero length looks up the caret's section for both ends.
			last = editDocument.sectionAt(offset + Math.max(length - 1, 0), false);
		}
		catch (BadLocationException e) {
			showStatusMessage(Severity.WARNING, ExceptionFormatter.format(e));
			return null;
		}
		// Placeholders are never moved, even at one end of a range of real statements.
		if (first == null || last == null || first.isPlaceholder() || last.isPlaceholder()) {
			showStatusMessage(Severity.WARNING, "No statements selected"); //$NON-NLS-1$
			return null;
		}
		final ConfigSection parent = first.getParent();
		// A statement without a parent cannot be moved. A range that spans two parents is refused
		// whole rather than moved in part.
		if (parent == null || last.getParent() != parent) {
			showStatusMessage(Severity.WARNING, "Please select a range of statements with the same parent"); //$NON-NLS-1$
			return null;
		}
		final List<ConfigSection> statements = parent.getStatements();
		final int from = statements.indexOf(first);
		final int to = statements.indexOf(last);
		// The subclass picks the neighbour to move past; a null anchor, at the top or the bottom,
		// leaves the document untouched.
		final ConfigSection anchor = pickAnchor(statements, from, to);
		if (anchor != null) {
			// The parts are copied out of the subList view, which stays tied to the parent's
			// statement list that the move changes.
			new MoveOperation(new PartAdapter(anchor), new ArrayList<ConfigSection>(statements.subList(from, to + 1)),
					getInsertPosition()).execute(editDocument, getEditor(), null);
		}
		// Always null, whether or not anything moved.
		return null;
	}

	/**
	 * @param statements the statements of the parent
	 * @param from the index of the first selected statement
	 * @param to the index of the last selected statement
	 * @return the statement the selection goes before, or null at the top
	 */
	protected ConfigSection pickAnchor(List<ConfigSection> statements, int from, int to) {
		// With from at 0 the selection already starts at the top, so there is no anchor.
		return from > 0 ? statements.get(from - 1) : null;
	}

	/**
	 * @return before the anchor
	 */
	protected ConfigurationOption getInsertPosition() {
		return ConfigurationOption.BEFORE;
	}
}
