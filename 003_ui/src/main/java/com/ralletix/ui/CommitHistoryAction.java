package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Opens the commit history view on the router of a {@link ConfigurationEditor}.
 */
public class CommitHistoryAction extends TextEditorAction implements RalletixAction {

	private final ConfigurationEditor editor;

	/**
	 * @param bundle the bundle of the action's label, tooltip and description
	 * @param prefix the key prefix of the action in the bundle
	 * @param editor the editor of the router
	 */
	public CommitHistoryAction(ResourceBundle bundle, String prefix, ConfigurationEditor editor) {
		super(bundle, prefix, editor);
		this.editor = editor;
		// Sets the enabled state once at construction, before the action is first shown.
		update();
	}

	@Override
	public void run() {
		// Relies on the editor having a router; update enables the action only then.
		CommitHistoryView.openHistory(editor.getRouter(), editor.getSite().getPage());
	}

	/**
	 * Enabled while the editor's input belongs to a router.
	 */
	@Override
	public void update() {
		// A missing editor or input leaves the action disabled.
		final EditInput input = editor == null ? null : editor.getEditInput();
		setEnabled(input != null && input.hasRouter());
	}
}
