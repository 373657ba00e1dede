package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import com.ralletix.core.Severity;

/**
 * Base class for actions of a {@link RalletixEditor} that work on the editor's current text
 * selection: {@link #run()} hands the selected range to {@link #computeSelection(IDocument, int, int)}
 * and selects and reveals the range it returns, if any.
 */
public abstract class BaseEditorAction extends TextEditorAction {

	/**
	 * The editor the action works on.
	 */
	private final RalletixEditor editor;

	/**
	 * @param bundle
	 *            the resource bundle holding the action's label, tooltip and image keys
	 * @param prefix
	 *            the key prefix of the action in the bundle
	 * @param editor
	 *            the editor the action works on
	 */
	protected BaseEditorAction(ResourceBundle bundle, String prefix, RalletixEditor editor) {
		// The editor must also be an ITextEditor, or construction fails with a ClassCastException.
		super(bundle, prefix, (ITextEditor) editor);
		this.editor = editor;
	}

	/**
	 * @return the editor the action works on
	 */
	protected RalletixEditor getEditor() {
		return editor;
	}

	@Override
	public void run() {
		final ITextEditor textEditor = getTextEditor();
		// With no text editor bound, the action does nothing.
		if (textEditor == null) {
			return;
		}
		final ISelection selection = textEditor.getSelectionProvider().getSelection();
		final IDocumentProvider provider = textEditor.getDocumentProvider();
		// Without a text selection or a document there is nothing to work on.
		if (!(selection instanceof ITextSelection) || provider == null) {
			return;
		}
		final ITextSelection textSelection = (ITextSelection) selection;
		// The document is looked up for the editor's current input. A provider that no longer
		// knows that input returns no document.
		final IDocument document = provider.getDocument(textEditor.getEditorInput());
		if (document == null) {
			return;
		}
		// An empty selection still gets here, as offset and length 0 at the caret.
		final ITextSelection result = computeSelection(document, textSelection.getOffset(), textSelection.getLength());
		if (result != null) {
			// The returned range is revealed as well as selected, so it scrolls into view.
			textEditor.selectAndReveal(result.getOffset(), result.getLength());
		}
	}

	/**
	 * Does the action's work on the selected range of the document.
	 *
	 * @param document
	 *            the editor's document
	 * @param offset
	 *            the offset of the selection
	 * @param length
	 *            the length of the selection
	 * @return the range to select afterwards, or <code>null</code> to leave the selection as it is
	 */
	protected abstract ITextSelection computeSelection(IDocument document, int offset, int length);

	/**
	 * Shows a message in the editor's status line.
	 *
	 * @param severity
	 *            the severity of the message, which picks its icon
	 * @param message
	 *            the message
	 */
	protected void showStatusMessage(Severity severity, String message) {
		// The editor must also be an IEditorPart for the status line.
		WorkbenchSelectionUtil.setEditorStatus((IEditorPart) getEditor(), severity, message);
	}
}
