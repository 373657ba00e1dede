/*
 * Stand-in for a device plug-in's command catalog: a text router's commands are the statements of
 * its configuration, which the router editor looks up in the router's file on the host, and a
 * command is completed from the lines of that file, read on the host.
 */
package com.ralletix.stub.textrouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ralletix.core.BasicProposal;
import com.ralletix.core.CommandCatalog;
import com.ralletix.core.CommandEntry;
import com.ralletix.core.CommandParameter;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.CompletionProposal;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.CoreErrorAdapter;
import com.ralletix.core.PinStore;
import com.ralletix.core.RouterCommand;
import com.ralletix.ui.Router;

/**
 * The commands of a text router and their pins; the proposals for a command text are the lines of
 * the router's file on the host that hold it.
 */
class TextCommands implements CommandCatalog {

	private final Router router;

	private final PinStore pins = new PinStore();

	private final Map<String, CommandEntry> commands = new HashMap<>();

	private String lastInput = ""; //$NON-NLS-1$

	TextCommands(Router router) {
		this.router = router;
	}

	/**
	 * @return the command of a statement: the same one each time, so that it keeps its pins
	 */
	CommandEntry commandFor(String statement) {
		return commands.computeIfAbsent(statement, name -> {
			CommandEntry command = new RouterCommand(name, "Where the line stands in the router's file"); //$NON-NLS-1$
			command.setComplete(true);
			command.setRouterFile(router.getRouterInfo());
			return command;
		});
	}

	/**
	 * @return the commands of the statements, each once, in the order of the text
	 */
	List<CommandEntry> commandsOf(List<ConfigElement> statements, List<CommandEntry> found) {
		for (ConfigElement statement : statements) {
			CommandEntry command = commandFor(statement.getCommandText());
			// The section a statement stands in is its command's parameter (Quick Insert).
			if (command.getParameters().isEmpty() && !(statement.getParent() instanceof ConfigurationModel)) {
				command.addParameter(new CommandParameter(statement.getParent().getCommandText(), "The section of the statement")); //$NON-NLS-1$
			}
			if (!found.contains(command)) {
				found.add(command);
			}
			commandsOf(statement.getChildren(), found);
		}
		return found;
	}

	@Override
	public String resolveAlias(String text) {
		return text;
	}

	@Override
	public String getCompletionText(String text, CompletionProposal proposal) {
		return proposal.getName();
	}

	@Override
	public String getParentPrefix(String text) {
		int space = text.stripTrailing().lastIndexOf(' ');
		return space < 0 ? "" : text.substring(0, space + 1); //$NON-NLS-1$
	}

	@Override
	public boolean isCommandComplete(String commandText) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CompletionProposal> getProposals(String text) {
		throw new UnsupportedOperationException("A text router's proposals come from the host"); //$NON-NLS-1$
	}

	/**
	 * @return the lines of the router's file on the host that hold the text, trimmed
	 */
	@Override
	public List<CompletionProposal> requestProposals(String text, CommitConfirmSource connection, IProgressMonitor monitor) {
		lastInput = text;
		String file = TextHistory.configFile(router);
		String answer = connection.execute(String.format("grep -n -F -e %s %s", quote(text.trim()), quote(file)), monitor); //$NON-NLS-1$
		List<CompletionProposal> proposals = new ArrayList<>();
		for (String line : answer.split("\n")) { //$NON-NLS-1$
			String[] found = line.replace("\r", "").split(":", 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (found.length == 2 && found[0].matches("[0-9]+")) { //$NON-NLS-1$
				String statement = found[1].trim();
				proposals.add(new BasicProposal(statement, String.format("line %s of %s", found[0], file), true, //$NON-NLS-1$
						statement.equals(text.trim())));
			}
		}
		return proposals;
	}

	@Override
	public boolean requiresJob(String text) {
		return true;
	}

	@Override
	public String toDisplayText(String text) {
		return text;
	}

	/**
	 * Nothing to do: a text router's command takes its text, and its section as parameter.
	 */
	@Override
	public void setCommand(CommandEntry command) {
	}

	@Override
	public String getLastInput() {
		return lastInput;
	}

	@Override
	public CoreErrorAdapter getLastMessage() {
		return null;
	}

	@Override
	public PinStore getPinStore() {
		return pins;
	}

	@Override
	public void partSelected(ConfigElement target) {
	}

	private static String quote(String text) {
		return "'" + text.replace("'", "'\\''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
