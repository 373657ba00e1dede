package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.texteditor.TextEditorAction;

import com.ralletix.core.ConfigurationException;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.Severity;
import com.ralletix.core.Strings;

/**
 * Asks for an edit path and selects the configuration part that has it in the
 * {@link ConfigurationEditor}.
 */
public class GotoEditPathAction extends TextEditorAction implements RalletixAction {

	private final ConfigurationEditor editor;

	/**
	 * @param bundle the bundle of the action's label, tooltip and description
	 * @param prefix the key prefix of the action in the bundle
	 * @param editor the editor searched
	 */
	public GotoEditPathAction(ResourceBundle bundle, String prefix, ConfigurationEditor editor) {
		super(bundle, prefix, editor);
		this.editor = editor;
		// Called once here, so the enabled state is right before the editor first updates the
		// action.
		update();
	}

	/**
	 * A path that no part has is reported on the status line.
	 */
	@Override
	public void run() {
		final ConfigurationDocument document = editor.getConfigurationDocument();
		if (document == null) {
			return;
		}
		final InputDialog dialog = new InputDialog(editor.getSite().getShell(), "Go to Edit Path", //$NON-NLS-1$
				"Edit path of the configuration part:", "", null); //$NON-NLS-1$ //$NON-NLS-2$
		// Cancel or empty input does nothing. The value is trimmed so surrounding spaces do not
		// make the lookup fail.
		if (dialog.open() != Window.OK || Strings.isEmpty(dialog.getValue())) {
			return;
		}
		try {
			editor.acceptsNode(document.getDocumentModel().resolvePath(dialog.getValue().trim()));
		}
		catch (ConfigurationException e) {
			// A path that does not resolve becomes a warning on the status line, and the selection
			// stays as it was.
			WorkbenchSelectionUtil.setEditorStatus(editor, Severity.WARNING, ExceptionFormatter.format(e));
		}
	}

	/**
	 * Enabled while the editor has a document.
	 */
	@Override
	public void update() {
		// Disabled while the editor has no document.
		setEnabled(editor != null && editor.getConfigurationDocument() != null);
	}
}
