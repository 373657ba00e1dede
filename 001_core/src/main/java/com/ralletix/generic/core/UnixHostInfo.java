/*
 * Host queries run through a shell that must be a ShellSession, because each method casts it
 * before sending a fixed command. queryWho and queryMachine return the tail, the output before the
 * trailing prompt line. queryHostId returns the first token that queryValue extracts.
 */
package com.ralletix.generic.core;

import com.ralletix.core.AbstractQuery;
import com.ralletix.core.CommandOptions;
import com.ralletix.core.QueryContext;
import com.ralletix.core.Shell;

import org.eclipse.core.runtime.IProgressMonitor;

public class UnixHostInfo extends AbstractQuery {
	public UnixHostInfo(QueryContext context) {
		super(context);
	}

	public String queryWho(Shell shell, IProgressMonitor monitor) {
		return ((ShellSession) shell)
			.executeCommand(CommandStrings.WHO_MUM_LIKES, CommandOptions.DEFAULT_FILTER,
				monitor).getTail();
	}

	public String queryHostId(Shell shell, IProgressMonitor monitor) {
		return ((ShellSession) shell).queryValue(CommandStrings.HOSTID, ShellSession.TOKEN_PATTERN,
			CommandOptions.DEFAULT_FILTER, monitor);
	}

	public String queryMachine(Shell shell, IProgressMonitor monitor) {
		return ((ShellSession) shell).runCommand(CommandStrings.UNAME_MACHINE, monitor).getTail();
	}
}
