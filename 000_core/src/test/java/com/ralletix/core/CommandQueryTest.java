/*
 * Checks CommandQuery together with a PinStore: a command pinned to a section comes first, a
 * filter and a search text narrow the list, and a summary limit caps its length. It also checks
 * that pinning and unpinning a command updates its pin state and location, and that CommandLine
 * keeps quoted text as one token. The second test checks that a HelpCommand with no device copy
 * fails with an IOException naming the command until offline help is set.
 */
package com.ralletix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

public class CommandQueryTest {

	@Test
	public void pinnedCommandsComeFirstAndPinStateFollowsPins() throws Exception {
		ConfigurationModel model = new ConfigurationModel(null, new IndentParser());
		// The indent parser makes "interface eth0" a section with "mtu 1500" under it, so
		// resolvePath can find it by its first line.
		model.setText("interface eth0\n mtu 1500\n"); //$NON-NLS-1$
		ConfigSection eth0 = model.resolvePath("interface eth0"); //$NON-NLS-1$
		CommandEntry showIp = new CommandEntry("show ip", "ip state"); //$NON-NLS-1$ //$NON-NLS-2$
		CommandEntry showRun = new CommandEntry("show run", "running configuration"); //$NON-NLS-1$ //$NON-NLS-2$
		CommandEntry ping = new CommandEntry("ping", "reachability"); //$NON-NLS-1$ //$NON-NLS-2$
		PinStore pins = new PinStore();
		CommandQuery query = new CommandQuery(Arrays.asList(showIp, showRun, ping), pins);

		pins.pin(eth0, "ping", new String[0]); //$NON-NLS-1$
		// Only ping is pinned to eth0, so it moves to the front and the others keep their list
		// order.
		assertEquals(Arrays.asList(ping, showIp, showRun), query.findCommands(eth0, null, null));
		// The filter drops commands whose name contains "ip", and "SHOW" still finds "show run"
		// despite its case; ping has no "show" in its name.
		assertEquals(Arrays.asList(showRun), query.findCommands(eth0, command -> !command.getCommandName().contains("ip"), "SHOW")); //$NON-NLS-1$ //$NON-NLS-2$
		query.setSummaryLimit(1);
		// A limit of 1 keeps only the first entry, which is the pinned ping.
		assertEquals(Arrays.asList(ping), query.findCommands(eth0, null, null));

		pins.pin(showIp, "interface eth0"); //$NON-NLS-1$
		assertTrue(showIp.isPinned());
		assertEquals("interface eth0", showIp.getPinLocation()); //$NON-NLS-1$
		pins.unpin(showIp, "interface eth0"); //$NON-NLS-1$
		assertFalse(showIp.isPinned());
		// The quoted address stays one token, without its quotes.
		assertArrayEquals(new String[] {"ip", "address", "10.0.0.1 255.0.0.0"}, new CommandLine("ip address \"10.0.0.1 255.0.0.0\"").getTokens()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void helpComesFromDeviceCopyAndFailsWithoutOne() throws Exception {
		HelpCommand help = new HelpCommand("show ip", "ip state", null); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(help.isFromRouter() && help.isHelpCommand());
		try {
			// There is no device copy of the help, so this must throw.
			help.readHelp(new NullProgressMonitor());
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("show ip")); //$NON-NLS-1$
		}
		// Once offline help is set, readHelp returns that text unchanged.
		help.setOfflineHelp("Shows the ip state."); //$NON-NLS-1$
		assertEquals("Shows the ip state.", help.readHelp(new NullProgressMonitor())); //$NON-NLS-1$
	}
}
