/*
 * Deferred action for a command row: when the row or its shortcut key is chosen, it asks the
 * owning HintPopup to run the given command.
 */
package com.ralletix.ui;

import com.ralletix.core.CommandEntry;
import com.ralletix.core.ConfigElement;

class ExecuteCommandRunnable implements Runnable {
	
	private final HintPopup owner;
	private final CommandEntry command;
	private final ConfigElement parseElem;

	ExecuteCommandRunnable(HintPopup owner, CommandEntry command, ConfigElement parseElem) {
		this.owner = owner;
		this.command = command;
		this.parseElem = parseElem;
	}

	@Override
	public void run() {
		owner.runCommand(command);
	}
}
