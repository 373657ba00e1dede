/*
 * Stand-in for a device plug-in's quick fix: removes a repeated statement from the document.
 */
package com.ralletix.stub.textrouter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;
import com.ralletix.ui.ConfigEditorRegistry;
import com.ralletix.ui.ConfigurationDocument;
import com.ralletix.ui.QuickFixProposal;

/**
 * Removes the lines of a repeated statement.
 */
class RemoveRepeatFix extends QuickFixProposal {

	private final ConfigElement element;

	RemoveRepeatFix(ConfigElement element) {
		this.element = element;
	}

	@Override
	public String getLabel() {
		return String.format("Remove the repeated \"%s\"", element.getCommandText()); //$NON-NLS-1$
	}

	@Override
	public void run(IMarker marker) {
		apply(ConfigEditorRegistry.getInstance().findActiveEditor((IFile) marker.getResource()).getConfigurationDocument());
	}

	@Override
	public void apply(IDocument document) {
		IRegion region = ((ConfigurationDocument) document).sectionRegion((ConfigSection) element, true);
		try {
			document.replace(region.getOffset(), region.getLength(), ""); //$NON-NLS-1$
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}
}
