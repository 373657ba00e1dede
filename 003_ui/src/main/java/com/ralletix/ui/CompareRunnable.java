package com.ralletix.ui;

/**
 * Run the compare task.
 *
 */
class CompareRunnable implements Runnable {
	private CommandInfoHover hoverPart;

	/**
	 * @param  hoverPart CommandInfoHover
	 */
	CompareRunnable(CommandInfoHover hoverPart) {
		this.hoverPart = hoverPart;
	}

	@Override
	public void run() {
		// Called from the link row created in createInformationArea.
		this.hoverPart.runCompare();
	}

}
