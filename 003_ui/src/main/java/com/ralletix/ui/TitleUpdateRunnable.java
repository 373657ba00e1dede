/*
 * Calls updateTitle on the listener's editor when run; ImageDescriptorListener queues it with
 * asyncExec.
 */
package com.ralletix.ui;

class TitleUpdateRunnable implements Runnable {
	private ImageDescriptorListener listener;
	
	TitleUpdateRunnable(final ImageDescriptorListener listenerRef) {
		listener = listenerRef;
	}
	
	@Override
	public void run() {
		listener.editor.updateTitle();
	}
}
