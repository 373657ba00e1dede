/*
 * Collects CommitJobs in insertion order and links each one back to this batch. For every job that
 * reports a commit input, it also records the job's path and that commit in a CommitHistory
 * created on first use. getJobs returns a read-only view of the list.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ralletix.core.CommitHistory;

/**
 * A batch of CommitJobs.
 *
 */
public class CommitJobBatch {

	private final List<CommitJob> jobs = new ArrayList<CommitJob>();
	private CommitHistory commitHistory;

	public CommitJobBatch() {
	}

	public void addJob(CommitJob commitJob) {
		commitJob.setCommitJobBatch(this);
		this.jobs.add(commitJob);
		// Record this sequence ...
		if (commitJob.getCommitInput() != null)
			getCommitHistory().add(commitJob.getPath(), commitJob.getCommitInput());
	}

	public List<CommitJob> getJobs() {
		return Collections.unmodifiableList(this.jobs);
	}

	/**
	 * @return CommitHistory
	 */
	public CommitHistory getCommitHistory() {
		if (this.commitHistory == null) this.commitHistory = new CommitHistory();
		return this.commitHistory;
	}

}
