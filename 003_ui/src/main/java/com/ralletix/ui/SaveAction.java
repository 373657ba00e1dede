package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * The save action of a {@link ConfigurationEditor}: the configuration of a router is saved and
 * committed through the save wizard while the router is connected; offline, and for a configuration
 * opened from a file path, the editor saves as usual (its input keeps the edit).
 */
public class SaveAction extends TextEditorAction implements RalletixAction {

	private final ConfigurationEditor editor;

	/**
	 * @param bundle the bundle of the action's label, tooltip and description
	 * @param prefix the key prefix of the action in the bundle
	 * @param editor the editor saved
	 */
	public SaveAction(ResourceBundle bundle, String prefix, ConfigurationEditor editor) {
		super(bundle, prefix, editor);
		this.editor = editor;
		update();
	}

	@Override
	public void run() {
		final EditInput input = editor.getEditInput();
		// The save wizard is used only for a connected router configuration not opened from a file
		// path; anything else, a null input included, saves plainly.
		if (input != null && input.hasRouter() && !input.hasFilePath() && editor.getConfigurationDocument().isOnline()) {
			editor.saveWithDialog(false);
		}
		else {
			editor.getSite().getPage().saveEditor(editor, false);
		}
	}

	/**
	 * Enabled while the editor holds an input that is valid and no longer opening.
	 */
	@Override
	public void update() {
		// The superclass constructor calls update() before the editor field is assigned, hence the
		// null check and the second call in this constructor.
		final EditInput input = editor == null ? null : editor.getEditInput();
		setEnabled(input != null && input.isValid() && !input.isOpenInProgress());
	}
}
