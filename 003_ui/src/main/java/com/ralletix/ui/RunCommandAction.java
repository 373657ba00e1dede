package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.texteditor.TextEditorAction;

import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.Severity;
import com.ralletix.core.Strings;

/**
 * Runs the command on the line at the cursor of a {@link ConfigurationEditor} on its router and
 * shows the output on the router status page.
 */
public class RunCommandAction extends TextEditorAction implements RalletixAction {

	private final ConfigurationEditor editor;

	/**
	 * @param bundle the bundle of the action's label, tooltip and description
	 * @param prefix the key prefix of the action in the bundle
	 * @param editor the editor of the router
	 */
	public RunCommandAction(ResourceBundle bundle, String prefix, ConfigurationEditor editor) {
		super(bundle, prefix, editor);
		this.editor = editor;
		// Called again here because the superclass constructor's update runs before editor is set.
		update();
	}

	/**
	 * An empty line runs nothing.
	 */
	@Override
	public void run() {
		final ConfigurationDocument document = editor.getConfigurationDocument();
		final ISelection selection = editor.getSelectionProvider().getSelection();
		// Without a document or a text selection there is no line to run.
		if (document == null || !(selection instanceof ITextSelection)) {
			return;
		}
		try {
			// The line holding the selection start is taken. Trimming makes a whitespace-only line
			// count as empty.
			final String command = document.getLineText(((ITextSelection) selection).getOffset()).trim();
			if (Strings.isNotEmpty(command)) {
				editor.showStatus(command);
			}
		}
		catch (BadLocationException e) {
			// An offset outside the document is shown as a warning in the editor status and is not
			// thrown.
			WorkbenchSelectionUtil.setEditorStatus(editor, Severity.WARNING, ExceptionFormatter.format(e));
		}
	}

	/**
	 * Enabled while the editor has a document of a router.
	 */
	@Override
	public void update() {
		final EditInput input = editor == null ? null : editor.getEditInput();
		// editor is null during the superclass constructor's call. The short-circuit only reaches
		// getConfigurationDocument when input, and so editor, is non-null.
		setEnabled(input != null && input.hasRouter() && editor.getConfigurationDocument() != null);
	}
}
