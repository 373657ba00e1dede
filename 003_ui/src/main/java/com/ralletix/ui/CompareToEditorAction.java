/*
 * Compare action whose target is the configuration editor currently open on the compare context's
 * router file. It is enabled only while such an editor is found, and it builds the compare target
 * from that editor's document provider and edit input.
 */
package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IWorkbenchPage;

public class CompareToEditorAction extends AbstractCompareAction {

	public static final String COMMAND_ID = "com.ralletix.ui.actions.compare-to-editor";

	public CompareToEditorAction(ResourceBundle bundle, String actionPrefix, CompareSide compareContext, IWorkbenchPage workbenchPage) {
		super(bundle,actionPrefix,compareContext,workbenchPage);

		setActionDefinitionId(COMMAND_ID);
		setId("compare-to-editor");
	}

	@Override
	public boolean isEnabled() {
		if (findModel() == null) {
			return false;
		}
		return super.isEnabled();
	}

	private RalletixEditor findModel() {
		IFile file = getCompareContext().getRouterFile();
		if (file == null) {
			return null;
		}
		return ConfigEditorRegistry.getInstance().findActiveEditor(file);
	}

	@Override
	protected CompareSide getCompareTarget() {
		// Calls findModel twice and expects an editor each time, so it depends on isEnabled having
		// just returned true; with no editor, the first call throws a NullPointerException.
		return new CompareSide(findModel().getConfigurationDocumentProvider(),findModel().getEditInput());
	}

}
