/*
 * Connection specs come from spec, which starts from the hosts' default properties and applies
 * key-value overrides, so each test changes only the port, credential or timeout it is about.
 * Failures are checked by the ConnectionMessage the thrown exception carries, not by message text.
 * The hosts are started once before all tests and stopped after the last.
 */
package com.ralletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CLI sessions, file transfers and connection tests against the real servers of
 * {@link ConnectionTestHosts}.
 */
public class ConnectionTest {

	/**
	 * Shared by every test; it is set once in startHosts.
	 */
	private static ConnectionTestHosts hosts;

	@BeforeClass
	public static void startHosts() throws Exception {
		hosts = new ConnectionTestHosts();
	}

	@AfterClass
	public static void stopHosts() throws Exception {
		// Destroys each server process, waits for it, and deletes the hosts' temporary directory.
		hosts.stop();
	}

	/**
	 * Uses the key without a passphrase and no jump hosts. Overrides are key, value pairs that
	 * replace the defaults.
	 */
	private static ConnectionSpec spec(CliConnectionMethod method, String... overrides) throws Exception {
		return new ConnectionSpec(method, hosts.properties(false, overrides), Collections.emptyList());
	}

	@Test
	public void sshSessionWithPassphraseKeyThroughJumpHost() throws Exception {
		// The jump host is the same sshd listening on its second port. The target uses the
		// passphrase-protected RSA key and is reached through that jump spec.
		ConnectionSpec jump = new ConnectionSpec(CliConnectionMethod.SSH, hosts.properties(false, "sshPort", //$NON-NLS-1$
				String.valueOf(hosts.jumpPort)), Collections.emptyList());
		ConnectionSpec spec = new ConnectionSpec(CliConnectionMethod.SSH, hosts.properties(true), List.of(jump));
		RouterConnection connection = RouterConnection.open(spec, null, null);
		// The remote bash evaluates 6*7, so "42\n" shows the command really ran there.
		assertEquals("42\n", connection.execute("echo $((6*7))", null)); //$NON-NLS-1$ //$NON-NLS-2$
		connection.sendKeepAlive();
		connection.close(null);
		assertTrue(connection.isClosed());
	}

	@Test
	public void telnetSessionLogsInAndRunsCommands() throws Exception {
		RouterConnection connection = RouterConnection.open(spec(CliConnectionMethod.TELNET), null, null);
		assertEquals("42\n", connection.execute("echo $((6*7))", null)); //$NON-NLS-1$ //$NON-NLS-2$
		connection.sendKeepAlive();
		connection.close(null);
		assertTrue(connection.isClosed());
		// A host that asks for no login name is logged in with the password alone.
		connection = RouterConnection.open(spec(CliConnectionMethod.TELNET, "telnetPort", String.valueOf(hosts.passwordOnlyPort)), null, null); //$NON-NLS-1$
		assertEquals("42\n", connection.execute("echo $((6*7))", null)); //$NON-NLS-1$ //$NON-NLS-2$
		connection.close(null);
	}

	@Test
	public void refusedLogins() throws Exception {
		// Every CLI method gets a wrong password and an empty key, so neither password nor key
		// login can succeed. Each must end in LOGIN_REFUSED.
		for (CliConnectionMethod method : CliConnectionMethod.values()) {
			try {
				RouterConnection.open(spec(method, ConnectionSpec.PASSWORD, "wrong", ConnectionSpec.PRIVATE_KEY, ""), //$NON-NLS-1$ //$NON-NLS-2$
						null, null);
				fail(method.name());
			} catch (ConnectionException e) {
				assertSame(ConnectionMessage.LOGIN_REFUSED, e.getHelpableMessage());
			}
		}
		try {
			// The FTP transfer is created with the same wrong password and must also report
			// LOGIN_REFUSED.
			FileTransferService.getInstance().create(spec(CliConnectionMethod.SSH, ConnectionSpec.PASSWORD, "wrong"), //$NON-NLS-1$
					FileTransferMethod.FTP, null);
			fail();
		} catch (ConnectionException e) {
			assertSame(ConnectionMessage.LOGIN_REFUSED, e.getHelpableMessage());
		}
	}

	@Test
	public void silentHostTimesOut() throws Exception {
		// The socket's backlog accepts the TCP connect, but nothing ever answers. With a 500 ms
		// timeout, the open must fail with CONNECT_TIMEOUT well under 3 seconds.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			long start = System.currentTimeMillis();
			try {
				RouterConnection.open(spec(CliConnectionMethod.SSH, "sshPort", String.valueOf(silent.getLocalPort()), //$NON-NLS-1$
						ConnectionSpec.CONNECTION_TIMEOUT, "500"), null, null); //$NON-NLS-1$
				fail();
			} catch (OfflineException e) {
				assertSame(ConnectionMessage.CONNECT_TIMEOUT, e.getHelpableMessage());
			}
			assertTrue(System.currentTimeMillis() - start < 3000);
		}
	}

	@Test
	public void offlineConnectionWhenRouterCannotBeReached() throws Exception {
		// freePorts closes the port it found, so nothing listens there, the connect is refused,
		// and UNREACHABLE follows.
		int closedPort = ConnectionTestHosts.freePorts(1)[0];
		try {
			RouterConnection.open(spec(CliConnectionMethod.TELNET, "telnetPort", String.valueOf(closedPort)), null, null); //$NON-NLS-1$
			fail();
		} catch (OfflineException e) {
			assertSame(ConnectionMessage.UNREACHABLE, e.getHelpableMessage());
			// The offline connection keeps the failure as its cause and reports itself as offline
			// only.
			OfflineCliConnection offline = new OfflineCliConnection(null, "router1", "5.2", e); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(offline.isOfflineOnly());
			assertSame(e, offline.getCause());
		}
	}

	/**
	 * Round-trips 20 repeated lines through the given method. It checks the bytes stored in the
	 * hosts' files directory, the bytes read back, that getting an absent file fails with
	 * TRANSFER_FAILED, and that close leaves the transfer closed.
	 */
	private static void transfer(FileTransferMethod method, String... overrides) throws Exception {
		FileTransfer transfer = FileTransferService.getInstance().create(spec(CliConnectionMethod.SSH, overrides),
				method, null);
		String name = method.name() + ".txt"; //$NON-NLS-1$
		// The ü takes two bytes in UTF-8, so a transfer that changed bytes or charset would fail
		// both comparisons.
		byte[] contents = ("line one\n" + method + " ü\n").repeat(20).getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$ //$NON-NLS-2$
		transfer.put(new ByteArrayInputStream(contents), name, null);
		Path stored = Path.of(hosts.file("files"), name); //$NON-NLS-1$
		assertEquals(new String(contents, StandardCharsets.UTF_8), Files.readString(stored));
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		transfer.get(name, read, null);
		assertEquals(new String(contents, StandardCharsets.UTF_8), read.toString(StandardCharsets.UTF_8));
		try {
			transfer.get("missing.txt", new ByteArrayOutputStream(), null); //$NON-NLS-1$
			fail();
		} catch (ConnectionException e) {
			assertSame(ConnectionMessage.TRANSFER_FAILED, e.getHelpableMessage());
		}
		transfer.close(null);
		assertTrue(transfer.isClosed());
	}

	@Test
	public void sftpTransfer() throws Exception {
		transfer(FileTransferMethod.SFTP);
	}

	@Test
	public void ftpTransferPassive() throws Exception {
		transfer(FileTransferMethod.FTP, ConnectionSpec.FTP_DATA_CONNECTION_MODE, "passive"); //$NON-NLS-1$
	}

	@Test
	public void ftpTransferActive() throws Exception {
		// Active mode has the server open the data connection back to the client, unlike the
		// passive run above.
		transfer(FileTransferMethod.FTP, ConnectionSpec.FTP_DATA_CONNECTION_MODE, "active"); //$NON-NLS-1$
	}

	@Test
	public void ftpOverCliTransfer() throws Exception {
		transfer(FileTransferMethod.FTP_OVER_CLI);
	}

	@Test
	public void connectionTesterReportsEachConnection() throws Exception {
		ConnectionTester tester = new ConnectionTester();
		// SSH and SFTP both succeed, leaving no error items and a message of two lines.
		tester.testConnection(spec(CliConnectionMethod.SSH), FileTransferMethod.SFTP, null);
		assertTrue(tester.getErrorItems().isEmpty());
		assertEquals(2, tester.getMessage().split("\n").length); //$NON-NLS-1$
		try {
			// The FTP port points at a closed port, so only the file-transfer part fails. The CLI
			// error stays null and the FTP error is UNREACHABLE.
			tester.testConnection(spec(CliConnectionMethod.SSH, "ftpPort", //$NON-NLS-1$
					String.valueOf(ConnectionTestHosts.freePorts(1)[0])), FileTransferMethod.FTP, null);
			fail();
		} catch (ConnectionTestException e) {
			assertSame(ConnectionMessage.FILE_TRANSFER_TEST_FAILED, e.getHelpableMessage());
		}
		assertEquals(List.of(FileTransferMethod.FTP), tester.getErrorItems());
		assertSame(Severity.ERROR, tester.getSeverity(FileTransferMethod.FTP));
		assertNull(tester.getCliError());
		assertSame(ConnectionMessage.UNREACHABLE, ((MessageException) tester.getFileTransferError())
			.getHelpableMessage());
		// Each method has its own result; SFTP (tried in the first run only) and Telnet have none.
		assertTrue(tester.isTried(CliConnectionMethod.SSH) && tester.isTried(FileTransferMethod.FTP));
		assertFalse(tester.isTried(CliConnectionMethod.TELNET) || tester.isTried(FileTransferMethod.SFTP));
		assertNull(tester.getError(CliConnectionMethod.SSH));
		assertSame(tester.getFileTransferError(), tester.getError(FileTransferMethod.FTP));
	}

	@Test
	public void connectionTesterTestsDeviceWithItsFileTransferMethod() throws Exception {
		// The router's properties choose FTP on a closed port. The RouterInfo proxy answers only
		// getProperties. The DeviceAccess proxy records each called method name and returns the
		// router info for every call.
		PropertySource properties = hosts.properties(false, "fileTransferMethod", "FTP", "ftpPort", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String.valueOf(ConnectionTestHosts.freePorts(1)[0]));
		RouterInfo info = (RouterInfo) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { RouterInfo.class },
				(proxy, method, args) -> method.getName().equals("getProperties") ? properties : null); //$NON-NLS-1$
		List<String> calls = new ArrayList<>();
		DeviceAccess access = (DeviceAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DeviceAccess.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return info;
				});
		ConnectionTester tester = new ConnectionTester(access);
		try {
			// runTest takes FTP from the device's properties, so it fails in the file-transfer
			// test and lists only FTP as an error item.
			tester.runTest(null);
			fail();
		} catch (ConnectionTestException e) {
			assertSame(ConnectionMessage.FILE_TRANSFER_TEST_FAILED, e.getHelpableMessage());
		}
		assertEquals(List.of(FileTransferMethod.FTP), tester.getErrorItems());
		// The CLI login went through the router's device type; no failed transfer is applied.
		assertTrue(calls.toString(), calls.contains("connect") && !calls.contains("applyFileTransfer")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void addressesAreVerifiedAndFormatted() throws Exception {
		// verify accepts a literal IPv4 address unchanged. formatAddress shortens IPv6: of the two
		// runs of two zero groups, the first becomes "::".
		assertEquals("127.0.0.1", AddressFormatter.formatAddress(HostAddresses.verify("127.0.0.1"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("2001:db8::1:0:0:1", AddressFormatter.formatAddress(InetAddress.getByName("2001:db8:0:0:1:0:0:1"))); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// The .invalid top-level domain is reserved and never resolves, so verify must throw
			// with UNKNOWN_HOST.
			HostAddresses.verify("no-such-host.invalid"); //$NON-NLS-1$
			fail();
		} catch (InvalidAddressException e) {
			assertSame(ConnectionMessage.UNKNOWN_HOST, e.getHelpableMessage());
		}
	}
}
