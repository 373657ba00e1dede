/*
 * Selection listener for the pin button on a pinned command row. Each click switches between
 * unpinning the command from its configuration element and pinning it back through the owner's
 * PinStore, and updates the button's image and tooltip to match.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.ToolItem;

import com.ralletix.core.CommandEntry;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.PinStore;

class PinToggleListener extends SelectionAdapter {
	/**
	 * The current state of the toggle - true means the command is pinned to the current context, false otherwise.
	 */
	private boolean pinned = true;
	private final HintPopup owner;
	private final ConfigElement parseElem;
	private final CommandEntry command;
	/**
	 * Scope path passed unchanged to the store: one scope entry, or empty when the row had no
	 * scope.
	 */
	private final String[] path;
	private final ToolItem pin;
	private final String tooltip;
	private final Image pinImage;

	PinToggleListener(HintPopup owner, ConfigElement parseElem, CommandEntry command, String[] path, ToolItem pin, String tooltip, Image pinImage) {
		super();
		this.owner = owner;
		this.parseElem = parseElem;
		this.command = command;
		this.path = path;
		this.pin = pin;
		this.tooltip = tooltip;
		this.pinImage = pinImage;
	}

	/**
	 * Toggles the pinned state of the command.
	 * @param event the selection event
	 */
	public void widgetSelected(SelectionEvent event) {
		if (pinned) {
			PinStore pinStore = owner.getPinStore();
			String commandName = command.getCommandName();
			pinStore.unpin(parseElem, commandName, path);
			// With the image cleared and the tooltip switched to the pin-back text, the next click
			// takes the else branch and restores both.
			pin.setImage(null);
			final String text;
			text = String.format("Pin \"%s\" back to: %s",command.getCommandName(),parseElem.describe(new String[0]));
			pin.setToolTipText(text);
			pinned = false;
		}
		else {
			PinStore pinStore = owner.getPinStore();
			String commandName = command.getCommandName();
			pinStore.pin(parseElem, commandName, path);
			pin.setToolTipText(tooltip);
			pin.setImage(pinImage);
			pinned = true;
		}
	}
}
