/*
 * Opens the wrapped hyperlink when the popup row built for it is chosen.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.hyperlink.IHyperlink;

class HyperlinkRunnable implements Runnable {

	private final IHyperlink hyperlink;

	HyperlinkRunnable(IHyperlink hyperlink) {
		this.hyperlink = hyperlink;
	}

	@Override
	public void run() {
		hyperlink.open();
	}
}
