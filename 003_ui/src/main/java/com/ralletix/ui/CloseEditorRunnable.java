/*
 * Closes the bound editor through its site's page, saving first if asked; RouterEditor.close runs
 * it via syncExec.
 */
package com.ralletix.ui;

class CloseEditorRunnable implements Runnable {
	private RouterEditor editor;
	private final boolean saveOnClose;
	
	CloseEditorRunnable(final RouterEditor editorRef, final boolean save) {
		editor = editorRef;
		saveOnClose = save;
	}
	
	@Override
	public void run() {
		editor.getSite().getPage().closeEditor(editor, saveOnClose);
	}
}
