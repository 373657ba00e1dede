/*
 * Quick fix that removes the message attached to a configuration element by setting it to null.
 * The marker and document entry points both do the same thing and ignore their argument, and the
 * proposal shows the workbench's shared delete icon.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

import com.ralletix.core.ConfigElement;

public class DeleteMessageFix extends QuickFixProposal {
	

	private final ConfigElement configElement;

	public DeleteMessageFix(ConfigElement configElement) {
		// A null element is rejected here, so deleteMessage never has to check it.
		if (configElement == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing part");
		}
		this.configElement = configElement;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLabel() {
		return "Delete message"; 
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run(IMarker marker) {
		deleteMessage();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void apply(IDocument document) {
		deleteMessage();
	}

	private void deleteMessage() {
		configElement.setMessage(null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage() {
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
		Image img;
		img = sharedImages.getImage(ISharedImages.IMG_TOOL_DELETE);
		return img;
	}

}
