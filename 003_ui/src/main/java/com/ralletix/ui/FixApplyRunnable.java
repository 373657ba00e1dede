/*
 * Applies one quick fix proposal to the document of the popup's context when its row is chosen.
 */
package com.ralletix.ui;

class FixApplyRunnable implements Runnable {

	private final QuickFixProposal fix;
	private final ConfigurationInformationContext context;

	FixApplyRunnable(QuickFixProposal fix, ConfigurationInformationContext context) {
		this.fix = fix;
		this.context = context;
	}

	@Override
	public void run() {
		fix.apply(context.getDocument());
	}
}
