package com.ralletix.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A command a device offers: its name, help, parameters, whether it is complete (can be sent as
 * it is), and its pin state.
 */
public class CommandEntry {

	private final String commandName;

	private final String description;

	private String helpDescription;

	/**
	 * Only ever added to; callers get a read-only view, so addParameter is the one way to change
	 * the list.
	 */
	private final List<CommandParameter> parameters = new ArrayList<>();

	private boolean complete;

	private boolean offline;

	/**
	 * A command may be pinned unless told otherwise.
	 */
	private boolean pinnable = true;

	private boolean pinned;

	private String pinLocation;

	private RouterInfo routerFile;

	/**
	 * @param commandName the command, e.g. "show interfaces"
	 * @param description a short description
	 */
	public CommandEntry(String commandName, String description) {
		this.commandName = commandName;
		this.description = description;
	}

	/** @return the command */
	public String getCommandName() {
		return commandName;
	}

	/** @return the name shown: the command */
	public String getDisplayName() {
		return commandName;
	}

	/** @return a short description */
	public String getDescription() {
		return description;
	}

	/** @return the description of the device's help, or the short description without one */
	public String getHelpDescription() {
		return helpDescription != null ? helpDescription : description;
	}

	/** @param helpDescription the description of the device's help */
	public void setHelpDescription(String helpDescription) {
		this.helpDescription = helpDescription;
	}

	/** @return the parameters the command takes */
	public List<CommandParameter> getParameters() {
		// The view follows later additions; it is not a copy, and it cannot be changed through.
		return Collections.unmodifiableList(parameters);
	}

	/** @param parameter a parameter the command takes */
	public void addParameter(CommandParameter parameter) {
		parameters.add(parameter);
	}

	/** @return true when the command can be sent as it is */
	public boolean isComplete() {
		return complete;
	}

	/** @param complete true when the command can be sent as it is */
	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	/** @return true for a command that shows help rather than runs something */
	public boolean isHelpCommand() {
		// Always false for this class.
		return false;
	}

	/** @return true when the command works without a connection to the device */
	public boolean isOffline() {
		return offline;
	}

	/** @param offline true when the command works without a connection to the device */
	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	/** @return true when the command may be pinned */
	public boolean isPinnable() {
		return pinnable;
	}

	/** @param pinnable true when the command may be pinned */
	public void setPinnable(boolean pinnable) {
		this.pinnable = pinnable;
	}

	/** @return true when the command is pinned somewhere */
	public boolean isPinned() {
		return pinned;
	}

	/**
	 * Package-private: only code in this package sets the pin state and location; other callers
	 * can only read them.
	 */
	void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	/** @return the place the command was last pinned to, or the command itself when it never was */
	public String getPinLocation() {
		return pinLocation != null ? pinLocation : commandName;
	}

	void setPinLocation(String pinLocation) {
		this.pinLocation = pinLocation;
	}

	/** @return the router the command was found on, or null for a command of no router */
	public RouterInfo getRouterFile() {
		return routerFile;
	}

	/** @param routerFile the router the command was found on, or null */
	public void setRouterFile(RouterInfo routerFile) {
		this.routerFile = routerFile;
	}

	@Override
	public String toString() {
		return commandName;
	}
}
