/*
 * Checks fixed commit rules. These are the phase order and which phase repeats, which phase
 * handles errors of earlier phases, how CommitOptions turns confirm minutes into a deadline and a
 * summary, and how child progress monitors report into one shared monitor.
 */
package com.ralletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

public class CommitRulesTest {

	@Test
	public void phasesRunInOrderAndConnectRepeats() {
		assertEquals(Arrays.asList(CommitPhase.CONNECT, CommitPhase.UPLOAD, CommitPhase.VALIDATE, CommitPhase.COMMIT),
				CommitPhase.COMMIT_PHASES);
		assertTrue(CommitPhase.VALIDATE.isBefore(CommitPhase.COMMIT));
		assertFalse(CommitPhase.COMMIT.isBefore(CommitPhase.COMMIT));
		assertTrue(CommitPhase.CONNECT.alwaysRepeat());
		assertFalse(CommitPhase.UPLOAD.alwaysRepeat());
	}

	@Test
	public void closeHandlesErrorsOfEarlierPhases() {
		assertTrue(CommitPhase.CLOSE.isAfterError(CommitPhase.COMMIT));
		assertFalse(CommitPhase.COMMIT.isAfterError(CommitPhase.VALIDATE));
		assertFalse(CommitPhase.CLOSE.isAfterError(CommitPhase.CLOSE));
	}

	@Test
	public void confirmDeadlineFollowsMinutes() {
		CommitOptions options = new CommitOptions();
		options.setComment("fix ntp");
		// With no confirm minutes the deadline is -1 and the summary is just the comment. With 10
		// minutes from a start of 1000 ms, the deadline is 1000 + 10 × 60000 = 601000.
		assertEquals(-1, options.getConfirmDeadline(1000L));
		assertEquals("fix ntp", options.getSummary());

		options.setConfirmMinutes(10);
		assertEquals(1000L + 10 * 60000L, options.getConfirmDeadline(1000L));
		assertEquals("fix ntp (confirm in 10 min)", options.getSummary());
	}

	@Test
	public void jobsShareTheMonitor() {
		final double[] done = new double[1];
		// The outer monitor only sums what internalWorked receives, so done[0] ends as the total
		// work forwarded by all children.
		CommitProgressMonitor shared = new CommitProgressMonitor(new NullProgressMonitor() {
			@Override
			public void internalWorked(double work) {
				done[0] += work;
			}
		});
		// Each child is given 100 units of the shared monitor and does 5 of its own 10, which is
		// half its task. The expected 100 is the two halves added: 50 + 50.
		for (int job = 0; job < 2; job++) {
			org.eclipse.core.runtime.IProgressMonitor child = shared.childMonitor(new NullProgressMonitor(), 100);
			child.beginTask("job", 10);
			child.worked(5);
		}
		assertEquals(100.0, done[0], 0.001);
	}
}
