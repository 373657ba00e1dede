/*
 * Common viewer site for an editor: action bars come from the editor site, and everything else
 * comes from the part site through the superclass.
 */
package com.ralletix.ui;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;

public class EditorCommonSite extends PartCommonSite {

	private final IEditorSite editorSite;
	
	public EditorCommonSite(IEditorSite editorSite) {
		super(editorSite);
		
		if (editorSite == null)
			throw new NullPointerException(getClass().getSimpleName() + ": missing editorSite");
		this.editorSite = editorSite;
	}

	@Override
	public IActionBars getActionBars() {
		return editorSite.getActionBars();
	}
}
