package com.ralletix.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the commands of a device to offer for a configuration element: those pinned to the
 * element first, then the others, cut to the summary limit.
 */
public class CommandQuery {

	private final List<CommandEntry> commands;

	private final PinStore pins;

	private int summaryLimit;

	/**
	 * @param commands the commands of the device
	 * @param pins     the pins of the router
	 */
	public CommandQuery(List<CommandEntry> commands, PinStore pins) {
		// The list is copied, so later changes to the caller's list do not change what is found.
		this.commands = new ArrayList<>(commands);
		this.pins = pins;
	}

	/**
	 * @param summaryLimit the most commands a search gives; 0 or less for no limit
	 */
	public void setSummaryLimit(int summaryLimit) {
		this.summaryLimit = summaryLimit;
	}

	/**
	 * @param element the element the commands are for, or null
	 * @param filter  the filter of the commands, or null for all
	 * @param scope   the start of the command names wanted, or null for all
	 * @return the commands found, those pinned to the element first
	 */
	public List<CommandEntry> findCommands(ConfigElement element, CommandFilter filter, String scope) {
		List<CommandEntry> pinned = new ArrayList<>();
		List<CommandEntry> others = new ArrayList<>();
		// A null scope gives the prefix "", which every name starts with. Matching ignores case
		// and spaces around the scope.
		String prefix = scope == null ? "" : scope.trim().toLowerCase(Locale.ROOT); //$NON-NLS-1$
		for (CommandEntry command : commands) {
			if ((filter == null || filter.accept(command)) && command.getCommandName().toLowerCase(Locale.ROOT).startsWith(prefix)) {
				// Without an element no command counts as pinned, so all commands keep their list
				// order.
				if (element != null && pins.isPinned(command.getCommandName(), element)) {
					pinned.add(command);
				} else {
					others.add(command);
				}
			}
		}
		pinned.addAll(others);
		// The cut comes after the pinned commands are put first, so other commands are dropped
		// before pinned ones. For example, limit 3 with 2 pinned and 4 others keeps both pinned
		// and 1 other.
		return summaryLimit > 0 && pinned.size() > summaryLimit ? new ArrayList<>(pinned.subList(0, summaryLimit)) : pinned;
	}
}
