package com.ralletix.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The pins a router keeps: for each command, the places (command paths) it is pinned to.
 */
public class PinStore {

	/**
	 * TreeSets order and match pins by comparison, not equals. So CommandPin must be comparable,
	 * and removal finds the pin that compares equal.
	 */
	private final Map<String, SortedSet<CommandPin>> pins = new HashMap<>();

	/**
	 * Adds a pin the system sets (e.g. from the device type's defaults).
	 *
	 * @param commandName the command
	 * @param place       the place pinned to
	 */
	public void addSystemPin(String commandName, String place) {
		pinsOf(commandName).add(new CommandPin(place, false));
	}

	/**
	 * @param command a command
	 * @return the pins of the command, in order
	 */
	public SortedSet<CommandPin> getPins(CommandEntry command) {
		// A read-only view of the live set: later pins show up in it. Asking also creates the
		// empty set for an unknown command.
		return Collections.unmodifiableSortedSet(pinsOf(command.getCommandName()));
	}

	/**
	 * @param command a command
	 * @param place   a place
	 * @return the user pin of the command to that place (whether or not it is set)
	 */
	public CommandPin toPin(CommandEntry command, String place) {
		// Builds a fresh user pin without looking in the store. It serves as the key that add and
		// remove compare against.
		return new CommandPin(place, true);
	}

	/**
	 * Pins a command to a place.
	 *
	 * @param command the command
	 * @param place   the place
	 */
	public void pin(CommandEntry command, String place) {
		// Adding a pin that compares equal to one already held keeps just one entry.
		pinsOf(command.getCommandName()).add(toPin(command, place));
		command.setPinned(true);
		command.setPinLocation(place);
	}

	/**
	 * Removes the user pin of a command to a place.
	 *
	 * @param command the command
	 * @param place   the place
	 */
	public void unpin(CommandEntry command, String place) {
		SortedSet<CommandPin> commandPins = pinsOf(command.getCommandName());
		commandPins.remove(toPin(command, place));
		// The command stays pinned while any pin remains, system pins included.
		command.setPinned(!commandPins.isEmpty());
	}

	/**
	 * Pins a command to a configuration element.
	 *
	 * @param element     the element
	 * @param commandName the command
	 * @param path        words following the element's command path
	 */
	public void pin(ConfigElement element, String commandName, String[] path) {
		// Unlike pin(CommandEntry, String), this leaves the command's pinned flag and location
		// alone.
		pinsOf(commandName).add(new CommandPin(element.describe(path), true));
	}

	/**
	 * Removes the pin of a command to a configuration element.
	 *
	 * @param element     the element
	 * @param commandName the command
	 * @param path        words following the element's command path
	 */
	public void unpin(ConfigElement element, String commandName, String[] path) {
		pinsOf(commandName).remove(new CommandPin(element.describe(path), true));
	}

	/**
	 * @param commandName a command
	 * @param element     a configuration element
	 * @return true when the command is pinned to the element
	 */
	public boolean isPinned(String commandName, ConfigElement element) {
		for (CommandPin pin : pinsOf(commandName)) {
			// Compares against the element's description with no extra path words, so a pin made
			// with a non-empty path does not count here.
			if (pin.getName().equals(element.describe(new String[0]))) {
				return true;
			}
		}
		return false;
	}

	private SortedSet<CommandPin> pinsOf(String commandName) {
		// Reading creates an empty set for an unknown command, so lookups also grow the map.
		return pins.computeIfAbsent(commandName, name -> new TreeSet<>());
	}
}
