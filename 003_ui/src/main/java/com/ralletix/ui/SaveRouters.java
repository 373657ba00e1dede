package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.CommitPhase;
import com.ralletix.core.ConflictRule;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;
import com.ralletix.core.NamedConnectionInterest;

/**
 * Runs the commit phases for a set of router configuration files.
 * <p>
 * Also keeps track, across all runs, of the commit confirms that are still
 * outstanding, and notifies the registered observers when they change.
 */

public class SaveRouters {
	private static SaveRouters current;
	/**
	 * A {@link Set} of the {@link CommitConfirmObserver} observers to notify
	 * when the current {@link SaveRouters} changes or the outstanding
	 * {@link CommitJobOutcome confirms} change.
	 */
	private static final Set<CommitConfirmObserver> listeners =
			new LinkedHashSet<CommitConfirmObserver>();

	/**
	 * Keyed by file with a resource comparator, so the files come back in a stable sort order;
	 * access is guarded by locking this map.
	 */
	private static final Map<IFile, CommitJobOutcome> pendingConfirms =
			new TreeMap<IFile, CommitJobOutcome>(new ResourceComparator());

	private static final ConflictRule confirmsInterest =
			new NamedConnectionInterest("Outstanding commit confirms");

	/**
	 * Long.MAX_VALUE stands for no deadline; it is read and written only while holding the
	 * pendingConfirms lock.
	 */
	private static long earliestDeadline = Long.MAX_VALUE;

	private static final ConfirmCountdownJob countdownJob = new ConfirmCountdownJob();

	private static final ConfirmEventListener confirmListener = new ConfirmEventListener();

	/**
	 * The {@link Logger} to receive diagnostic output from this class.
	 */
	private static final Logger logger =
			LoggerFactory.getLogger(SaveRouters.class);

	private final List<IFile> files;
	private final List<CommitPhase> commitPhases;
	private final Map<String,FileCommitHandler> commitOptionsByType;
	private final ConflictRule connectionInterest;
	private final CommitPhase requestedPhase;

	private final Map<IFile,EditInput> saveData = new HashMap<IFile,EditInput>();
	private final Map<IFile,ConfigurationDocumentProvider> saveRecords =
			new HashMap<IFile,ConfigurationDocumentProvider>();
	private final Map<IFile,FileCommitHandler> commitOptions =
			new HashMap<IFile,FileCommitHandler>();
	private final Map<IFile,CommitJobOutcome> confirms =
			new HashMap<IFile,CommitJobOutcome>();

	private CommitPhase lastPhase = com.ralletix.core.CommitPhase.CONNECT;
	private com.ralletix.core.CommitPhase pendingPhase;
	private CommitPhase startingPhase = CommitPhase.CONNECT;

	private boolean cancelled = false;
	private boolean anyCompleted = false;
	private boolean finished = false;

	/**
	 * Default constructor, taking all parameters required for processing. The
	 * requestedPhase may be null.
	 */

	public SaveRouters(Collection<IFile> files, List<CommitPhase> commitPhases,
			CommitPhase requestedPhase,
			Map<String,FileCommitHandler> commitOptionsHandlers,
			ConflictRule connectionInterest) {

		if (files==null) {
			throw new NullPointerException(getClass().getSimpleName()
					+ ": missing files");
		}
		// The files are copied so later changes to the caller's collection do not alter the files
		// of this run.
		this.files = new ArrayList<IFile>(files);

		if (commitPhases==null) {
			throw new NullPointerException(getClass().getSimpleName()
					+ ": missing commitPhases");
		}
		this.commitPhases = commitPhases;

		// The requested phase, when given, must be one of the phases to run.
		if (requestedPhase!=null && !commitPhases.contains(requestedPhase)) {
			throw new IllegalStateException(String.format(
					"Commit phase %s not valid for commit phases: %s",
					requestedPhase, commitPhases));
		}
		this.requestedPhase = requestedPhase;

		if (commitOptionsHandlers==null) {
			throw new NullPointerException(getClass().getSimpleName()
					+ ": missing commitOptionsHandlers");
		}
		this.commitOptionsByType = commitOptionsHandlers;

		if (connectionInterest==null) {
			throw new NullPointerException(getClass().getSimpleName()
					+ ": missing connectionInterest");
		}
		this.connectionInterest = connectionInterest;
	}


	/**
	 * Return the {@link List} of {@link IFile IFiles} being acted upon by this
	 * job.
	 */

	public List<IFile> getFiles() {
		return files;
	}


	/**
	 * Return the {@link CommitPhase} that is to be performed first. Usually
	 * this will be the first phase, {@link CommitPhase#CONNECT}.
	 */

	public CommitPhase getStartingPhase() {
		return startingPhase;
	}


	/**
	 * Optionally set the {@link CommitPhase} that is to be performed first.
	 * Usually this will be the first phase, {@link CommitPhase#CONNECT}.
	 */

	public void setStartingPhase(CommitPhase startingPhase) {
		if (startingPhase==null) {
			throw new NullPointerException(getClass().getSimpleName()
					+ ": missing startingPhase");
		}
		this.startingPhase = startingPhase;
	}



	/**
	 * Run all the phases together. The dominant effort for this job is to call
	 * the {@link #commitRouter(CommitPhase, boolean, com.ralletix.core.CommitProgressMonitor)}
	 * method for each phase in the working list {@link #commitPhases}.
	 */

	public IStatus run(IProgressMonitor monitor) throws InterruptedException {
	// OPEN	Clear the markers of the files, then collect the editor data and
	//		the commit handler for each file.

		cancelled = false;
		anyCompleted = false;
		finished = false;

		// All markers are cleared before any router is looked up, so a lookup failure leaves
		// cleared markers but no new ones.
		for (IFile file : files) {
			try {
				DeviceJob.clearMarkers(file);

			} catch (CoreException e) {
				throw new UiException(UiMessage.MARKERS_PROBLEM,
						e, file.toString(), ExceptionFormatter.format(e));
			}
		}

		for (IFile file : files) {
			RalletixEditor editor = ConfigEditorRegistry.getInstance().findActiveEditor(file);
			EditInput saveDatum;
			ConfigurationDocumentProvider docProvider;
			Router router;
			if (editor!=null) {
				saveDatum = editor.getEditInput();
				docProvider = editor.getConfigurationDocumentProvider();
				router = saveDatum.getRouter();

			} else {
				saveDatum = null;
				docProvider = null;
				router = RouterManager.getOrDiscoverInstance().getRouterForFile(file);
			}
			// A file with no editor and no router known to the manager stops the whole run before
			// any phase executes.
			if (router==null) {
				throw new IllegalStateException(String.format(
					"No assoicated router to save to for %s", file));
			}
			String rType = router.getDeviceType();
			FileCommitHandler fco = commitOptionsByType.get(rType);
			if (fco==null) {
				throw new IllegalStateException(String.format(
						"No commit options for device type %s", rType));
			}

			saveData.put(file, saveDatum);
			saveRecords.put(file, docProvider);
			commitOptions.put(file, fco);
		}
		SubMonitor progress =
				SubMonitor.convert(monitor, commitPhases.size());
		// Observers are notified before the first phase so they can follow this run as it
		// progresses.
		setCurrent(this);
		boolean processPending = true;
		for (com.ralletix.core.CommitPhase nextPhase : commitPhases) {
	// LOOP	Continue executing the commit phases until we are done with all or
	//		cancelled.

			if (progress.isCanceled()) {
				processPending = false;
			}
			// A phase that handles an earlier error still runs after a cancel, a warning or an
			// error has cleared processPending.
			boolean handlePending = nextPhase.isAfterError(lastPhase);

			// Skip the phase if an earlier one failed and this phase does not
			// handle errors, or if it comes before the starting phase and is
			// not always repeated
			if ((!processPending && !handlePending) || (nextPhase
					.isBefore(getStartingPhase())
					&& !nextPhase.alwaysRepeat())) {
				continue;
			}

			// The work remaining is reset from this phase's position so skipped phases do not
			// leave the progress bar short; with five phases, the third leaves three units.
			progress.setWorkRemaining(commitPhases.size()
					- commitPhases.indexOf(nextPhase));
			SubMonitor subtask = progress.newChild(1);
			subtask.subTask(nextPhase.getDescription());

	// CALL	Call the type-specific implementation for this phase.

			CommitJobBatch batch;
			batch = commitRouter(nextPhase, processPending,
			new com.ralletix.core.CommitProgressMonitor(subtask));
			// An empty batch leaves lastPhase, anyCompleted and pendingPhase as they were.
			if (batch.getJobs().isEmpty()) {

				// If there were no jobs scheduled, the last phase stays as it
				// was

			} else if (!handlePending) {
				// A phase that handles an earlier error does not become the
				// last phase
				lastPhase = nextPhase;
				// anyCompleted is reset here so that it describes only the jobs of the latest
				// phase that did work.
				anyCompleted = false;
				pendingPhase = null;
			}

			// All jobs of the batch are scheduled before any is joined, so the files are processed
			// in parallel within one phase.
			for (DeviceJob job : batch.getJobs()) {
				job.schedule();
			}
			for (CommitJob job : batch.getJobs()) {
				job.join();
				// Any status below ERROR counts as completed; a WARNING still completes the job
				// but stops the later phases that do not handle errors.
				if (job.getOutcome().getSeverity()<IStatus.ERROR) {
					anyCompleted = true;
					if (job.getOutcome().getSeverity()>=IStatus.WARNING) {
						processPending = false;
					}
					CommitPhase pp = job.combineRequests(commitPhases);
					// Phases that handle an earlier error do not set the
					// pending phase
					if (pp!=null && !handlePending) {
						// We must only move forward here, never set a later
						// phase to be processed: the earliest phase asked
						// for by any of the jobs wins
						if (pendingPhase==null
								|| pp.isBefore(pendingPhase)) {
							pendingPhase = pp;
						}
					}
					CommitJobOutcome confirm = job.getCommitJobOutcome();
					// A job outcome without commit input leaves the outstanding confirms
					// unchanged; one without a commit time clears any earlier confirm for that
					// router.
					if (confirm.getCommitInput()!=null) {
						if (confirm.hasCommitTime()) {
							/**
							 * Synchronized block for adding confirms to the
							 * pendingConfirms Map.
							 */
							synchronized (pendingConfirms) {
								addConfirm(confirm);
							}
						} else {
							removeConfirm(confirm.getRouter());
						}
					}
				} else {
					// If there was an error, do not allow a retry of the
					// following phases
					processPending = false;
					// ... but reset so we are sure as to where we were if we
					// return here
					pendingPhase = nextPhase;
				}

			}
		}
		// progress.done() is called only when no cancel, warning or error occurred, and the same
		// flag sets finished.
		if (processPending) progress.done();
		finished = processPending;
		// A cancel clears the suggested next phase so a caller does not resume automatically.
		if (progress.isCanceled()) {
			cancelled = true;
			pendingPhase = null;
		}

		// setCurrent is called again after the phases so observers see the final state of this
		// run.
		setCurrent(this);
		return CommitJobOutcome.mostSevereStatus(getConfirms());
	}

	private void refreshFiles()
	{
		for (IFile file : files) {
			try {
				DeviceJob.clearMarkers(file);

			} catch (CoreException e) {
				throw new UiException(UiMessage.MARKERS_PROBLEM,
						e, file.toString(), ExceptionFormatter.format(e));
			}
		}
	}

	/**
	 * Find the router of each file, the commit handler for its device type and
	 * the data from its editor, if open.
	 */

	private void registerRouters() {
		for (IFile file : files) {
			RalletixEditor editor = ConfigEditorRegistry.getInstance().findActiveEditor(file);
			EditInput saveDatum;
			ConfigurationDocumentProvider docProvider;
			Router router;
			if (editor!=null) {
				saveDatum = editor.getEditInput();
				docProvider = editor.getConfigurationDocumentProvider();
				router = saveDatum.getRouter();

			} else {
				saveDatum = null;
				docProvider = null;
				router = RouterManager.getOrDiscoverInstance().getRouterForFile(file);
			}
			if (router==null) {
				throw new IllegalStateException(String.format(
					"No assoicated router to save to for %s", file));
			}
			String rType = router.getDeviceType();
			FileCommitHandler fco = commitOptionsByType.get(rType);
			if (fco==null) {
				throw new IllegalStateException(String.format(
						"No commit options for device type %s", rType));
			}

			saveData.put(file, saveDatum);
			saveRecords.put(file, docProvider);
			commitOptions.put(file, fco);
		}
	}


	/**
	 * Create the {@link CommitJob jobs} for the specified
	 * {@link CommitPhase phase of commit}, one for each file that has work
	 * in that phase, and return them as a batch.
	 * @param phase the requested phase of commit operation to perform
	 */

	private CommitJobBatch commitRouter(CommitPhase phase,
			boolean processPending, com.ralletix.core.CommitProgressMonitor progress)

	{
		CommitJobBatch batch = new CommitJobBatch();

		for (IFile file : files) {
			Router router =
					RouterManager.getOrDiscoverInstance().getRouterForFile(file);
			FileCommitHandler fco = commitOptions.get(file);
			// The confirm is created here if needed, so each file has a confirm to attach even
			// when no job is made for it.
			CommitJobOutcome confirm = getPendingConfirm(file);
			CommitJob job = commitRouter(fco, router, saveData.get(file),
					saveRecords.get(file), phase, processPending, progress);
			if (job!=null) {
				batch.addJob(job);
				job.setInterest(connectionInterest);
				job.setCommitJobOutcome(confirm);
			}
		}
		return batch;
	}


	/**
	 * Concrete implementation of the call to perform the phase of commit
	 * operation.
	 * @return null if there is nothing to do for the phase
	 */

	protected CommitJob commitRouter(FileCommitHandler fco, Router router,
			EditInput save, ConfigurationDocumentProvider record,
			CommitPhase phase, boolean processPending,
			com.ralletix.core.CommitProgressMonitor progress) {

		return fco.createCommit(router, save, record, getRequestedPhase(), phase,
				processPending, progress);
	}


	/**
	 * Return boolean indication whether this job was cancelled.
	 */

	public boolean isCancelled() {
		return cancelled;

	}

	/**
	 * Return a boolean to indicate whether all phases ran without being
	 * cancelled and without warnings or errors.
	 */

	public boolean isFinished() {
		return finished;
	}


	/**
	 * Return boolean to indicate whether any job of the last phase completed
	 * without error.
	 */

	public boolean hasCompletedWork() {
		return anyCompleted;
	}

	/**
	 * Return boolean indicaton as to whether the configuration changes saved by
	 * this job have been activated - this is determined by seeing if the last
	 * phase of commit has been completed successfully.
	 */

	public boolean isCommitted() {
		if (getLastPhase()==com.ralletix.core.CommitPhase.COMMIT
				&& hasCompletedWork()) {
			return true;
		}
		return false;
	}

	/**
	 * Return the {@link CommitPhase} requested when this job was created; may
	 * be null.
	 */

	protected com.ralletix.core.CommitPhase getRequestedPhase() {
		return requestedPhase;
	}

	/**
	 * Return the last {@link CommitPhase CommitPhase} of work that was performed
	 * by this job.
	 */

	public com.ralletix.core.CommitPhase getLastPhase() {
		return lastPhase;
	}

	public String getLastPhaseName() {
		if (getLastPhase()==null) {
			throw new IllegalStateException(
					"SaveRouters.getLastPhaseName(): missing lastCommitPhase");
		}
		return getLastPhase().getName();
	}

	/**
	 * Provide a suggestion as to what phase of commit operations is to be
	 * executed next.
	 */

	public com.ralletix.core.CommitPhase getNextPhase() {
		// If this is the last required phase and we have no confirms to wait
		// for, close instead
		if (isFinished() && com.ralletix.core.CommitPhase.COMMIT==pendingPhase
				&& com.ralletix.core.CommitPhase.COMMIT==lastPhase && !hasOutstandingConfirms()) {
			pendingPhase = com.ralletix.core.CommitPhase.CLOSE;
		}
		return pendingPhase;
	}

	/**
	 * @return <code>true</code> if any of the files being checked in have
	 * outstanding confirmations; <code>false</code> otherwise.
	 */

	public boolean hasOutstandingConfirms() {
		boolean found = false;
		List<IFile> outstanding = getOutstandingFiles();
		for (IFile file : getFiles()) {
			if (outstanding.contains(file)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Return the {@link CommitJobOutcome confirm} from the last commit for the
	 * designated {@link IFile file}, creating it if needed.
	 */

	public CommitJobOutcome getPendingConfirm(IFile file) {
		CommitJobOutcome confirm = confirms.get(file);
		if (confirm==null) {
			confirm = new CommitJobOutcome(this,
					RouterManager.getOrDiscoverInstance().getRouterForFile(file));
			confirms.put(file, confirm);
		}
		return confirm;
	}

	/**
	 * Return the {@link List} of commit confirms for the files of this
	 * instance, one per file.
	 */

	public List<CommitJobOutcome> getConfirms() {
		List<CommitJobOutcome> confirms =
				new ArrayList<CommitJobOutcome>(files.size());
		for (IFile file : files) {
			confirms.add(getPendingConfirm(file));
		}
		return confirms;
	}

	/**
	 * Getter for the last {@link SaveRouters} to be run.
	 */

	public static SaveRouters getCurrent() {
		return current;
	}

	/**
	 * Setter for the last {@link SaveRouters} to be run; notifies the
	 * observers.
	 */

	public static void setCurrent(SaveRouters current) {
		SaveRouters.current = current;

		notifyListeners(current);
 	}

	/**
	 * Notify all observers; an observer that throws is logged and removed.
	 */

	static void notifyListeners(SaveRouters current) {
		for (Iterator<CommitConfirmObserver> i = listeners.iterator();
				i.hasNext();) {
			CommitConfirmObserver listener = i.next();
			try {
				listener.onOutstandingChanged(current);

			} catch (Exception e) {
				// Removing through the iterator lets the loop go on with the remaining observers.
				RalletixUi.log(logger, LogLevel.ERROR, e);
				i.remove();
			}
		}
	}


	/**
	 * Return the files that currently have an outstanding commit confirm.
	 */

	public static List<IFile> getOutstandingFiles() {
		synchronized (pendingConfirms) {
			// A copy is returned so callers can iterate without holding the lock.
			return new ArrayList<IFile>(pendingConfirms.keySet());
		}
	}

	/**
	 * Record the {@link CommitJobOutcome confirm} as outstanding for its file,
	 * reschedule the countdown if it is now the earliest one, and listen for
	 * events on its device.
	 */

	private static void addConfirm(CommitJobOutcome confirm) {
		/**
		 * Synchronized block for adding confirms to the pendingConfirms Map.
		 */
		synchronized (pendingConfirms) {
			IFile file = confirm.getRouterFile();
			pendingConfirms.put(file, confirm);
			// Only a confirm due earlier than every recorded one reschedules the countdown; a
			// later one leaves the current schedule in place.
			if (confirm.getCommitTime() < earliestDeadline) {
				earliestDeadline = confirm.getCommitTime();
				rescheduleCountdown(true);
			}
			// The listener is added on every call, including when a confirm for the same file
			// replaces an older one.
			confirm.getRouter().getDeviceAccess().addListener(confirmListener);
		}
}


static void removeConfirm(Router router) {
	/**
	 * Synchronized block for removing confirms from the pendingConfirms Map.
	 */
	synchronized (pendingConfirms) {
		// The listener is detached before the entry is removed, even when no confirm was recorded
		// for this router.
		router.getDeviceAccess().removeListener(confirmListener);
		CommitJobOutcome removed = pendingConfirms.remove(router.getRouterFile());
		if (removed!=null) {
			// Only when the removed confirm held the earliest deadline is the minimum recomputed
			// by scanning the remaining confirms; otherwise the current value still holds.
			if (earliestDeadline==removed.getCommitTime()) {
				/**
				 * Synchronized block for updating the earliest deadline
				 * attribute set.
				 */
				synchronized (pendingConfirms) {
					// With no confirm left that has a commit time, the deadline stays at
					// Long.MAX_VALUE and the countdown is not rescheduled.
					earliestDeadline = Long.MAX_VALUE;
					for (CommitJobOutcome confirm : pendingConfirms.values()) {
						if (confirm.hasCommitTime() && confirm.getCommitTime()
														< earliestDeadline) {
							earliestDeadline = confirm.getCommitTime();
						}
					}
				}
				rescheduleCountdown(true);
				// The confirm job is scheduled only in this branch, when the removed confirm held
				// the earliest deadline.
				DeviceJob job = new ConfirmCommitJob(router);
				job.setUser(true);
				job.schedule();
			}
		}
	}
}


	public static ConflictRule getConfirmsInterest() {
		return confirmsInterest;
	}


	/**
	 * Re-calculate the earliest deadline time from the current contents of the
	 * {@link #pendingConfirms} collection.
	 */
	private static void updateEarliestDeadline() {
		/**
		 * Synchronized block for updating the earliest deadline
		 * attribute set.
		 */
		synchronized (pendingConfirms) {
			earliestDeadline = Long.MAX_VALUE;
			for (CommitJobOutcome confirm : pendingConfirms.values()) {
				if (confirm.hasCommitTime() && confirm.getCommitTime() < earliestDeadline) {
					earliestDeadline = confirm.getCommitTime();
				}
			}
		}
	}


	/**
	 * Schedule the {@link ConfirmCountdownJob count down job} to run after the
	 * time left until the earliest deadline of the {@link #pendingConfirms}
	 * collection modulo one minute, if there is any deadline.
	 */

	static void rescheduleCountdown(boolean calcDue) {
		/**
		 * Synchronized block for updating the earliest deadline
		 * attribute set.
		 */
		synchronized (pendingConfirms) {
			// First job - cancel, then schedule it
			if (calcDue) {
				// Only a fresh calculation cancels the pending countdown; the countdown job itself
				// passes false so it simply queues its next run.
				countdownJob.cancel();
			}
			// Long.MAX_VALUE means no confirm has a commit time, so no countdown is scheduled.
			if (getEarliestDeadline() < Long.MAX_VALUE) {
				long later = Math.floorMod(
						getEarliestDeadline() - System.currentTimeMillis(), 60000L);
				countdownJob.schedule(later);
			}
		}
	}


	/**
	 * Return the outstanding {@link CommitJobOutcome confirm} for the file;
	 * if it does not exist, throw {@link IllegalArgumentException}.
	 */
	public static CommitJobOutcome getOutstandingConfirm(IFile file) {
		/**
		 * Synchronized block for retrieving confirms from the pendingConfirms Map.
		 */
		CommitJobOutcome confirm;
		synchronized (pendingConfirms) {
			confirm = pendingConfirms.get(file);
		}

		if (confirm==null) {
			throw new IllegalArgumentException(
					String.format("No outstanding confirm found for %s"
							, file.getName()));
		}
		return confirm;
	}


	/**
	 * Return the earliest deadline timestamp of all the outstanding confirms,
	 * or {@link Long#MAX_VALUE} if there is none.
	 */
	public static long getEarliestDeadline() {
		/**
		 * Synchronized block for retrieving the earliest deadline
		 * attribute set.
		 */
		synchronized (pendingConfirms) {
			return earliestDeadline;
		}
}


	public static void addListener(CommitConfirmObserver listener) {
		listeners.add(listener);
	}


	public static void removeListener(CommitConfirmObserver listener) {
		listeners.remove(listener);
	}


}
