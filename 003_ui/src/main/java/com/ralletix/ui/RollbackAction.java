package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Opens the rollback wizard on the router of a {@link ConfigurationEditor}.
 */
public class RollbackAction extends TextEditorAction implements RalletixAction {

	private final ConfigurationEditor editor;

	/**
	 * @param bundle the bundle of the action's label, tooltip and description
	 * @param prefix the key prefix of the action in the bundle
	 * @param editor the editor of the router
	 */
	public RollbackAction(ResourceBundle bundle, String prefix, ConfigurationEditor editor) {
		super(bundle, prefix, editor);
		this.editor = editor;
		// Called again here because the superclass constructor's update runs before editor is set.
		update();
	}

	@Override
	public void run() {
		editor.saveCopyWithDialog(false);
	}

	/**
	 * Enabled while the editor's input belongs to a router.
	 */
	@Override
	public void update() {
		// editor is still null during the superclass constructor's call to update.
		final EditInput input = editor == null ? null : editor.getEditInput();
		setEnabled(input != null && input.hasRouter());
	}
}
