/*
 * Stand-in for a device plug-in's commit history: kept on the router's host beside the
 * configuration file.
 */
package com.ralletix.stub.textrouter;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.CommitLog;
import com.ralletix.core.RouterInfo;
import com.ralletix.generic.core.HostModel;
import com.ralletix.ui.Router;
import com.ralletix.ui.RouterFileUtils;

/**
 * The commit history of a text router, on its host: the log FILE.log, one line "number, time,
 * user, comment" (tab separated) per commit, and the version of each commit in FILE.history/N,
 * where FILE is the router's configuration file and N its rollback number: 1 the newest commit,
 * and higher numbers older ones, as the core's commits count (each commit moves them on).
 */
class TextHistory extends HostModel {

	private final RouterInfo host;

	/** The router's connections take the history as one object, read again on each fetch. */
	private final CommitLog history;

	TextHistory(Router router) {
		super(router.getRouterInfo());
		this.host = router.getRouterInfo();
		this.history = new CommitLog(host);
	}

	static String configFile(Router router) {
		return router.getLocalProperties().getProperty(TextEditInput.CONFIG_FILE, TextEditInput.DEFAULT_CONFIG_FILE);
	}

	static String versionFile(String file, int number) {
		return String.format("%s.history/%d", file, number); //$NON-NLS-1$
	}

	private static String quote(String text) {
		return "'" + text.replace("'", "'\\''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Has the host keep the candidate FILE.new as the newest version (rollback number 1, the older
	 * ones moving on by one), log it and make it the configuration. A commit confirmed also leaves
	 * on the host a process that puts the version before it back after the minutes given, unless
	 * {@link #confirm} ends it first (its process id in FILE.confirm).
	 *
	 * @param confirmMinutes the minutes to confirm the commit in, 0 for a plain commit
	 * @return the number of the commit in the log
	 */
	static int commit(TextCommitJob job, String file, String comment, int confirmMinutes, IProgressMonitor monitor) {
		String f = quote(file);
		String answer = job.shell(String.format("n=$(( $(cat %1$s.log 2>/dev/null | wc -l) + 1 )) && mkdir -p %1$s.history" //$NON-NLS-1$
				+ " && for i in $(ls %1$s.history | sort -rn); do mv %1$s.history/$i %1$s.history/$((i+1)); done" //$NON-NLS-1$
				+ " && cp %1$s.new %1$s.history/1 && mv %1$s.new %1$s && printf '%%s\\t%%s\\t%%s\\t%%s\\n' $n" //$NON-NLS-1$
				+ " \"$(date '+%%Y-%%m-%%d %%H:%%M:%%S')\" \"$(id -un)\" %2$s >> %1$s.log" //$NON-NLS-1$
				+ (confirmMinutes > 0 ? " && ( nohup sh -c \"echo \\$\\$ > %1$s.confirm; sleep %3$d; cp %1$s.history/2 %1$s; rm -f %1$s.confirm\"" //$NON-NLS-1$
						+ " >/dev/null 2>&1 & )" : "") //$NON-NLS-1$ //$NON-NLS-2$
				+ " && echo \"committed $n\"", //$NON-NLS-1$
				f, quote(comment == null ? "" : comment.replaceAll("\\s", " ")), confirmMinutes * 60), monitor); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (!answer.startsWith("committed ")) { //$NON-NLS-1$
			throw new IllegalStateException(answer);
		}
		return Integer.parseInt(answer.substring("committed ".length())); //$NON-NLS-1$
	}

	/**
	 * Confirms the commit confirmed outstanding on the host: ends the process that would put the
	 * version before it back.
	 *
	 * @return what the host answered
	 */
	static String confirm(TextCommitJob job, String file, IProgressMonitor monitor) {
		String answer = job.shell(String.format("kill $(cat %1$s.confirm) && rm %1$s.confirm && echo \"confirmed\"", quote(file)), monitor); //$NON-NLS-1$
		if (!answer.equals("confirmed")) { //$NON-NLS-1$
			throw new IllegalStateException(answer);
		}
		return String.format("commit of %s confirmed", file); //$NON-NLS-1$
	}

	/**
	 * @return the commits logged on the host, newest first, numbered from 1
	 */
	@Override
	public synchronized CommitLog fetchHistory(CommitConfirmSource connection, IProgressMonitor monitor) {
		history.clear();
		String[] lines = connection.execute(String.format("tac %s.log 2>/dev/null", quote(configFile(RouterFileUtils.loadRouter(host)))), monitor).split("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String line : lines) {
			String[] fields = line.replace("\r", "").split("\t", 4); //$NON-NLS-1$
			if (fields.length == 4 && fields[0].matches("[0-9]+")) { //$NON-NLS-1$
				Commit commit = new Commit(history.getCommits().size() + 1);
				commit.setDateTime(fields[1]);
				commit.setUserName(fields[2]);
				commit.setComment(fields[3]);
				commit.setRouterIds(host.getName());
				history.addCommit(commit);
			}
		}
		return history;
	}
}
