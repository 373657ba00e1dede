/*
 * Posted by setFocus2 to open the first child in the owner's diff tree viewer.
 */
package com.ralletix.ui;

/**
 * Class FocusRunnable.
 *
 */
class FocusRunnable implements Runnable {
	
	private RalletixCompareInput owner;

	FocusRunnable(RalletixCompareInput owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.diffViewer.openFirstChild();
	}
}
