/*
 * Stand-in for a device plug-in's commit job: one phase of the commit of a text router.
 */
package com.ralletix.stub.textrouter;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitOptions;
import com.ralletix.core.CommitPhase;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.ExecutableCommand;
import com.ralletix.core.RalletixConfigurationType;
import com.ralletix.core.ValidationResult;
import com.ralletix.ui.CommitJob;
import com.ralletix.ui.ConfigurationDocumentProvider;
import com.ralletix.ui.EditInput;
import com.ralletix.ui.Router;
import com.ralletix.ui.RouterConnectionManager;
import com.ralletix.ui.SaveRouters;

/**
 * One phase of a commit on the router's host: connect holds the router's CLI session; upload
 * writes the text to the candidate file (the configuration file with ".new") over the file
 * transfer connection and checks the candidate read back with the router's parser; validate has
 * the host count the candidate's lines; commit has the host keep the candidate as the next version
 * (in the folder of the configuration file with ".history"), log it (a line "number, time, user,
 * comment" in the file with ".log") and make it the configuration.
 */
class TextCommitJob extends CommitJob {

	private static final String BUNDLE = "com.ralletix.stub.textrouter"; //$NON-NLS-1$

	/** The configuration type of a rollback with no editor open. */
	private static final TextParser PARSER = new TextParser();

	private static final RalletixConfigurationType TYPE = new RalletixConfigurationType(PARSER.getName(),
			PARSER.getDescription(), true, PARSER);

	private final CommitPhase phase;

	private final Commit version;

	private Commit committed;

	/**
	 * @param version the version a rollback writes back, or null to commit the editor's text
	 */
	TextCommitJob(Router router, EditInput target, ConfigurationDocumentProvider source, CommitOptions options,
			CommitPhase phase, Commit version) {
		super(router, target, source, options);
		this.phase = phase;
		this.version = version;
	}

	public CommitPhase getCommitRequest() {
		return phase;
	}

	/**
	 * @return this job's phase: a failed phase is tried again, and after the commit phase the
	 *         wizard closes
	 */
	public CommitPhase combineRequests(List<CommitPhase> sources) {
		return phase;
	}

	@Override
	public Commit getCommitInput() {
		return committed;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			setOutcome(new Status(IStatus.OK, BUNDLE, String.format("%s: %s", phase.getName(), runPhase(monitor)))); //$NON-NLS-1$
		} catch (RuntimeException e) {
			setOutcome(new Status(IStatus.ERROR, BUNDLE,
					String.format("%s failed: %s", phase.getName(), ExceptionFormatter.format(e)), e)); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	private String runPhase(IProgressMonitor monitor) {
		String file = TextHistory.configFile(getRouter());
		switch (phase) {
		case CONNECT:
			getRouter().getDeviceAccess().addInterest(getInterest(), monitor);
			return String.format("logged in to %s", getRouter().getRouterInfo().getName()); //$NON-NLS-1$
		case UPLOAD:
			String text = version == null ? getDocument2().get()
					: transfer(new ReadFileOperation(version.hasSequenceNumber() ? TextHistory.versionFile(file, version.getSequenceNumber()) : file), monitor);
			transfer(new WriteFileOperation(file + ".new", text), monitor); //$NON-NLS-1$
			ConfigurationModel candidate = parse(transfer(new ReadFileOperation(file + ".new"), monitor)); //$NON-NLS-1$
			List<ValidationResult> problems = candidate.getValidationResults();
			if (!problems.isEmpty()) {
				setValidationResults(problems.toArray(new ValidationResult[0]));
				throw new IllegalStateException(String.format("%s refused: %s", file + ".new", problems.get(0).getMessage())); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return String.format("%s written", file + ".new"); //$NON-NLS-1$ //$NON-NLS-2$
		case VALIDATE:
			return String.format("%s lines in %s", shell(String.format("wc -l < '%s.new'", file), monitor), file + ".new"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		case COMMIT:
			if (SaveRouters.getOutstandingFiles().contains(getRouter().getRouterFile())) {
				// The commit confirmed outstanding on the router is confirmed: its rollback is called
				// off, and the commit, logged again without a commit time, is no longer outstanding.
				String confirmed = TextHistory.confirm(this, file, monitor);
				committed = SaveRouters.getOutstandingConfirm(getRouter().getRouterFile()).getCommitInput();
				return confirmed;
			}
			int logged = TextHistory.commit(this, file, getCommitOptions().getComment(), getCommitOptions().getConfirmMinutes(), monitor);
			if (getCommitOptions().isConfirmed() && getCommitJobOutcome() != null) {
				getCommitJobOutcome().setCommitTime(System.currentTimeMillis());
			}
			// The router's history, which its open Commit History lists, takes the new commit.
			getRouter().getDeviceAccess().getCommitHistory(monitor);
			committed = new Commit(1);
			committed.setComment(getCommitOptions().getComment());
			if (getTarget() != null) {
				// The committed text, or the version a rollback wrote back, is the editor's new
				// original: no changes left, the editor clean.
				String saved = version == null ? getDocument2().get() : transfer(new ReadFileOperation(file), monitor);
				((TextEditInput) getTarget()).committed(saved, version == null, monitor);
				getTarget().setSession(new TextSource(saved, null, false, getTarget().getConfigurationType(), parse(saved)));
				Display.getDefault().asyncExec(() -> {
					if (version != null) {
						getDocument2().set(saved);
					}
					getSource().markSaved(getTarget(), getCommitOptions());
				});
			}
			return String.format("commit %d of %s", logged, file); //$NON-NLS-1$
		default:
			throw new IllegalStateException(String.format("No phase %s on a text router", phase)); //$NON-NLS-1$
		}
	}

	private ConfigurationModel parse(String text) {
		try {
			return getRouterType().createModel(getRouter().getRouterFile().getFullPath().toString(), text);
		} catch (com.ralletix.core.ConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private RalletixConfigurationType getRouterType() {
		return getTarget() != null ? getTarget().getConfigurationType() : TYPE;
	}

	private <T> T transfer(com.ralletix.core.TransferOperation<T> operation, IProgressMonitor monitor) {
		return ((RouterConnectionManager) getRouter().getDeviceAccess()).performFileTransfer(operation, monitor);
	}

	/**
	 * @return the last line the host printed for the command, run in the router's CLI session
	 */
	String shell(String command, IProgressMonitor monitor) {
		String[] lines = execute(new ExecutableCommand(command, phase.getDescription()), monitor).trim().split("\n"); //$NON-NLS-1$
		return lines[lines.length - 1].trim();
	}
}
