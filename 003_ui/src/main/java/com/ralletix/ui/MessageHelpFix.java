/*
 * Quick fix that opens help for a message's help context id. Running it from a marker and applying
 * it to a document both show the same help and ignore their argument.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;

import com.ralletix.core.MessageInfo;

public class MessageHelpFix extends QuickFixProposal {

	private final MessageInfo message;

	public MessageHelpFix(MessageInfo message) {
		this.message = message;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLabel() {
		return "Show message help"; 
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run(IMarker marker) {
		showHelp();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void apply(IDocument document) {
		showHelp();
	}

	private void showHelp() {
		HelpDisplay.displayHelp2(message.getHelpContextId());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage() {
		// The icon comes from the plugin image registry under a fixed key.
		Image img = RalletixUi.getDefault().getImageRegistry().get("QUICK_ASSIST_HELP");
		return img;
	}
}
