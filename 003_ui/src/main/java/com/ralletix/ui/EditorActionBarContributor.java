package com.ralletix.ui;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

/**
 * Contributes no page-specific actions.
 */
public class EditorActionBarContributor extends MultiPageEditorActionBarContributor {


	/**
	 * Nothing to update when the active page changes.
	 */
	public void setActivePage(IEditorPart activeEditor) {
	}
}
