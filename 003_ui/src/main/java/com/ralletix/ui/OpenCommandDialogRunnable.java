/*
 * Deferred action that asks the owning HintPopup to open the send-command action for a command and
 * its configuration element; it is used for incomplete commands and for the "..." link.
 */
package com.ralletix.ui;

import com.ralletix.core.CommandEntry;
import com.ralletix.core.ConfigElement;

class OpenCommandDialogRunnable implements Runnable {
	
	private final HintPopup owner;
	private final CommandEntry command;
	private final ConfigElement parseElem;

	OpenCommandDialogRunnable(HintPopup owner, CommandEntry command, ConfigElement parseElem) {
		this.owner = owner;
		this.command = command;
		this.parseElem = parseElem;
	}

	@Override
	public void run() {
		owner.openSendCommand(command, parseElem);
	}
}
