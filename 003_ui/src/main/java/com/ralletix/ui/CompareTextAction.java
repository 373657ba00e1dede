/*
 * When the editor action computes a selection, the configuration element at the offset is wrapped
 * as a compare side, together with the editor's document provider and input. That side is handed
 * to the shared compare action, which runs at once if it is enabled. Outside a
 * ConfigurationDocument, or with no element at the offset, nothing happens, and the method always
 * returns null.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;

import com.ralletix.core.ConfigElement;

/**
 * Runs the compare action for the configuration element under the cursor,
 * if the document is a ConfigurationDocument.
 */
public class CompareTextAction extends BaseEditorAction {

	private final ComparePointAction compareAction;

	public CompareTextAction(
		ComparePointAction compareAction,
		String prefix,
		RalletixEditor editor)
	{
		super(ConfigurationActions.bundle, prefix, editor);
		if (compareAction == null)
			throw new NullPointerException(getClass().getSimpleName()
				+ ": missing compareAction");
		this.compareAction = compareAction;
		// Reuses the compare action's definition id so this editor action is tied to the same
		// command.
		setActionDefinitionId(compareAction.getActionDefinitionId());
	}

	@Override
	protected ITextSelection computeSelection(IDocument document, int offset, int length) {
		// Resolve the element at the offset, if any
		if (document instanceof ConfigurationDocument) {
			ConfigurationDocument p_document = (ConfigurationDocument) document;
			ConfigElement element = p_document.findElementAt(offset);
			if (element != null) {
				CompareSide compareSide = new CompareSide(getEditor().getConfigurationDocumentProvider(), getEditor().getEditInput(), element);
				compareAction.setSelectedComparePoint(compareSide);
				if (compareAction.isEnabled())
					compareAction.run();
			}
		}
		return null;
	}
}
