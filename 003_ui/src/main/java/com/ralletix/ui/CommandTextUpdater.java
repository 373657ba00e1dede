/*
 * Runnable that replaces the viewer's document with the given text; showMessage runs it on the UI
 * thread.
 */
package com.ralletix.ui;

/**
 * Post result to viewer.
 *
 */
class CommandTextUpdater implements Runnable {

	private RouterCommandViewer viewer;
	private final String text;

	CommandTextUpdater(RouterCommandViewer viewer, String text) {
		this.viewer = viewer;
		this.text = text;
	}

	@Override
	public void run() {
		viewer.refreshDisplay(text);
	}
}
