/*
 * Builds an offline CLI connection with no real router and runs a named interest, a file-transfer
 * interest and a small request against it. The request calls releaseConnection from inside
 * executeOn, so the listener test sees the release happen while execute is running.
 */
package com.ralletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.Test;

/**
 * Which connections serve the connection interests and operations, and the early release of a
 * connection by a running operation.
 */
public class ConnectionInterestTest {

	/**
	 * Releases its connection before doing any work, then returns the host name. For the offline
	 * connection that is the name given to its constructor, "router1".
	 */
	private static final class HistoryRequest extends ConnectionRequest<String> {
		@Override
		public String executeOn(CommitConfirmSource source, IProgressMonitor monitor) {
			releaseConnection();
			return source.getHostName();
		}
	}

	@Test
	public void openConnectionsServeInterestsAndOnlyCliWorkGoesOffline() {
		OfflineCliConnection offline = new OfflineCliConnection(null, "router1", "5.2", null); //$NON-NLS-1$ //$NON-NLS-2$
		NamedConnectionInterest wizard = new NamedConnectionInterest("SaveRoutersWizard:1"); //$NON-NLS-1$
		HistoryRequest request = new HistoryRequest();
		// While open, the offline connection matches both the wizard interest and the request, and
		// both apply with a null argument, while the file-transfer interest does not. After close,
		// neither matches.
		assertTrue(wizard.matches(offline, null));
		assertTrue(request.matches(offline, null));
		assertTrue(wizard.appliesTo(null));
		assertTrue(request.appliesTo(null));
		assertFalse(new FileTransferInterest("transfer").appliesTo(null)); //$NON-NLS-1$
		offline.close(null);
		assertFalse(wizard.matches(offline, null));
		assertFalse(request.matches(offline, null));
	}

	@Test
	public void runningRequestReleasesItsConnectionToTheListeners() {
		HistoryRequest request = new HistoryRequest();
		List<String> released = new ArrayList<>();
		ConnectionListener lease = () -> released.add("lease"); //$NON-NLS-1$
		ConnectionListener dropped = () -> released.add("dropped"); //$NON-NLS-1$
		// dropped is removed before execute runs, so only lease is told of the release.
		request.addListener(lease);
		request.addListener(dropped);
		request.removeListener(dropped);
		OfflineCliConnection offline = new OfflineCliConnection(null, "router1", "5.2", null); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("router1", request.execute(offline, null)); //$NON-NLS-1$
		assertEquals(List.of("lease"), released); //$NON-NLS-1$
	}
}
