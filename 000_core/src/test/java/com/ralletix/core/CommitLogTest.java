/*
 * Tests commit bookkeeping for one router: ordering through CommitComparator and the previous
 * links a CommitLog keeps, group commits formed by CommitHistory, listener calls on add and clear,
 * and copying history between logs with a lookup that survives renumbering. Each test builds its
 * own CommitLog around the shared stub router, so no log state carries from one test to the next.
 */
package com.ralletix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CommitLogTest {

	/**
	 * Stateless stub shared by every test; only name, device type and file carry values, and the
	 * rest return null.
	 */
	private static final RouterInfo ROUTER = new RouterInfo() {
		public String getName() {
			return "r1";
		}

		public String getDeviceType() {
			return "junos";
		}

		public File getFile() {
			return new File("p/r1.router");
		}

		public PropertySource getProperties() {
			return null;
		}

		public FileStore getDirectory() {
			return null;
		}

		public ObservableModel<String> listItems(String category) {
			return null;
		}
	};

	/**
	 * Builds a numbered commit with a date-time and a fixed user name.
	 * historyIsCopiedAndFoundAgain relies on two commits with different numbers but the same
	 * date-time being taken as one commit.
	 */
	private static Commit commit(int number, String dateTime) {
		Commit commit = new Commit(number);
		commit.setDateTime(dateTime);
		commit.setUserName("jdoe");
		return commit;
	}

	@Test
	public void ordersOldestFirstWithActiveLast() {
		CommitLog log = new CommitLog(ROUTER);
		// Sequence number -1 plus markActive makes the active, not yet committed configuration.
		// The test expects it to sort after every dated commit and to link back to the latest one.
		Commit active = new Commit(-1);
		active.markActive();
		Commit latest = commit(0, "2024-05-02 10:00");
		Commit older = commit(1, "2024-05-01 10:00");
		// Commits go in newest first, so the previous links asserted below must come from sorting,
		// not from insertion order.
		log.addCommit(active);
		log.addCommit(latest);
		log.addCommit(older);

		CommitComparator order = new CommitComparator();
		assertTrue(order.compare(older, latest) < 0);
		assertTrue(order.compare(latest, active) < 0);
		assertSame(latest, active.getPrevious());
		assertSame(older, latest.getPrevious());
		assertNull(older.getPrevious());
	}

	@Test
	public void batchMakesGroupCommit() {
		// Both commits carry number 0, but they belong to different routers. The assertFalse in
		// between shows that only adding the second router turns the first commit into a group
		// commit.
		Commit onR1 = commit(0, "t");
		Commit onR2 = commit(0, "t");
		CommitHistory batch = new CommitHistory();
		batch.add("r1", onR1);
		assertFalse(onR1.isGroupCommit());
		batch.add("r2", onR2);

		assertTrue(onR1.isGroupCommit());
		assertArrayEquals(new String[] { "r1", "r2" }, onR1.getRouterIds());
		assertArrayEquals(new String[] { "r1", "r2" }, onR2.getRouterIds());
	}

	@Test
	public void listenersHearAddsAndResets() {
		CommitLog log = new CommitLog(ROUTER);
		final List<String> heard = new ArrayList<String>();
		HistoryListener listener = new HistoryListener() {
			public void onCommitChanged(Commit commit) {
				heard.add("add " + commit.getSequenceNumber());
			}

			public void onRouterChanged(CommitRecord commits) {
				heard.add("reset " + commits.getCommits().size());
			}
		};
		// After removeListener the second add goes unheard. The expected record is one add and
		// then one reset, and the record in that reset is already empty, hence "reset 0".
		log.addListener(listener);
		log.addCommit(commit(0, "t0"));
		log.clear();
		log.removeListener(listener);
		log.addCommit(commit(1, "t1"));

		assertEquals("[add 0, reset 0]", heard.toString());
	}

	@Test
	public void historyIsCopiedAndFoundAgain() {
		CommitLog device = new CommitLog(ROUTER);
		Commit original = commit(0, "t0");
		device.addCommit(original);
		// A second log for the same router, filled from the first through addHistory. findCommit
		// must return the copy this log owns, not the object passed in.
		CommitLog shown = new CommitLog(ROUTER);
		shown.addHistory(device);

		Commit copy = shown.findCommit(original);
		assertNotSame(original, copy);
		assertSame(shown, copy.getOwner());
		// After a new commit the router renumbers its history, yet it is the same commit.
		assertSame(copy, shown.findCommit(commit(1, "t0")));
	}

	/**
	 * Looking up a commit in a log that holds none throws; it does not return null.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void findingUnknownCommitFails() {
		new CommitLog(ROUTER).findCommit(commit(0, "t0"));
	}
}
