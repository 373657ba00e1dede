/*
 * Runs the shell session work against the OpenSSH server that SshTestHost starts once for the
 * class and stops after all tests. Each test opens its own ShellConnection into the connection
 * field, so the after-test hook closes it even when an assertion fails. Sessions are built on a
 * small SessionContext that names the configured host and makes UnixHostInfo queries. Expected
 * values such as the user, uname output and hostid are read on this machine, which matches the
 * host when the default loopback server is used.
 */
package com.ralletix.generic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Writer;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralletix.core.AbstractQuery;
import com.ralletix.core.CommandOptions;
import com.ralletix.core.MessageException;
import com.ralletix.core.ProviderRegistry;
import com.ralletix.core.RegexPrompt;
import com.ralletix.core.SessionContext;
import com.ralletix.core.ShellConnection;
import com.ralletix.core.ShellErrorCode;
import com.ralletix.core.UnixPlatformSupport;

/**
 * The shell session jobs of 001_core against a real OpenSSH server ({@link SshTestHost}).
 */
public class UnixHostTest {

	/**
	 * Milliseconds, used as both the SSH connect timeout and the ShellConnection read timeout.
	 */
	private static final int TIMEOUT = 5000;

	private static SshTestHost host;

	private ShellConnection connection;

	/**
	 * Gives each ShellSession the host name from the same property SshTestHost.connect uses, and a
	 * UnixHostInfo built on this context.
	 */
	private final SessionContext context = new SessionContext() {
		@Override
		public String getHostName() {
			return SshTestHost.host();
		}

		@Override
		public AbstractQuery createHostInfo() {
			return new UnixHostInfo(this);
		}
	};

	@BeforeClass
	public static void startHost() throws Exception {
		host = new SshTestHost();
	}

	@AfterClass
	public static void stopHost() throws Exception {
		host.stop();
	}

	@After
	public void close() {
		// Null when a test failed before its connection was opened.
		if (connection != null) {
			connection.close();
		}
	}

	@Test
	public void connectionReadsUntilPromptThroughFilter() throws Exception {
		connection = host.connect(TIMEOUT);
		// Matches a prompt ending in "#" (root) or "$", with an optional trailing space.
		RegexPrompt prompt = new RegexPrompt(Pattern.compile("[#$] ?$")); //$NON-NLS-1$
		// Reads past the login output up to the first prompt, so the next read holds only the
		// echoed command and its output.
		connection.readOutput("<login>", prompt, null, null); //$NON-NLS-1$
		Writer writer = connection.getWriter();
		writer.write("echo one; echo two\n"); //$NON-NLS-1$
		writer.flush();
		String output = connection.readOutput("echo", prompt, CommandOptions.DEFAULT_FILTER, null) //$NON-NLS-1$
			.toString();
		// Only the start is checked: the read runs on up to and including the prompt, whose text
		// depends on the host.
		assertTrue(output, output.startsWith("echo one; echo two\none\ntwo\n")); //$NON-NLS-1$
		assertEquals("echo", connection.getLastOutput().getCommandLine()); //$NON-NLS-1$
		assertEquals(output, connection.getLastOutput().getOutputText());
	}

	@Test
	public void probeAnswersTheKeyOfTheRegisteredUnixSupport() throws Exception {
		// Starts the core so that ProviderRegistry holds the Unix support the probe's key must
		// resolve to.
		GenericCore.instance().start();
		connection = host.connect(TIMEOUT);
		UnixPlatformDetector detector = new UnixPlatformDetector();
		connection.readOutput("<login>", detector.getDetectionPrompt(), null, null); //$NON-NLS-1$
		String platform = detector.probe(connection, null);
		assertEquals("unix", platform); //$NON-NLS-1$
		assertTrue(ProviderRegistry.getProvider(platform) instanceof UnixPlatformSupport);
	}

	@Test
	public void sessionLogsInLoadsSystemInfoAndLogsOut() throws Exception {
		connection = host.connect(TIMEOUT);
		ShellSession session = new ShellSession(context, connection, null);
		assertEquals(SshTestHost.user(), session.getUserName());
		assertEquals(SshTestHost.local("uname", "-n"), session.getSystemName()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(SshTestHost.local("uname", "-r"), session.getOsVersion()); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(session.getUserInfoError());
		session.logout(null);
		// Polls for at most 50 × 100 ms = 5 s for the host to close the connection after "exit".
		for (int i = 0; i < 50 && connection.isConnected(); i++) {
			Thread.sleep(100);
		}
		assertFalse(connection.isConnected());
	}

	@Test
	public void sessionRunsCommands() throws Exception {
		connection = host.connect(TIMEOUT);
		ShellSession session = new ShellSession(context, connection, null);
		ShellResponse response = session.runCommand("echo one two", null); //$NON-NLS-1$
		assertEquals("one two", response.getTail()); //$NON-NLS-1$
		// The response of a command is the prompt text itself, and the session's prompt pattern is
		// that literal text quoted.
		assertEquals(session.getPromptRegex().pattern(), Pattern.quote(response.getResponse()));
		// printf prints "a\nb\n"; the tail is "a\nb" without the final newline.
		assertEquals("a\nb", session.executeCommand("printf 'a\\nb\\n'", //$NON-NLS-1$ //$NON-NLS-2$
			CommandOptions.DEFAULT_FILTER, null).getTail());
		assertEquals("42", session.queryValue("echo 42", Pattern.compile("\\d+"), null, null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void sessionRunsCommandsFromThreadsThatHaveEnded() throws Exception {
		connection = host.connect(TIMEOUT);
		ShellSession session = new ShellSession(context, connection, null);
		// Job threads come and go: the thread that read the last output has ended.
		Thread job = new Thread(() -> session.runCommand("echo one", null)); //$NON-NLS-1$
		job.start();
		job.join();
		assertEquals("two", session.runCommand("echo two", null).getTail()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void hostInfoAnswersFromTheHost() throws Exception {
		connection = host.connect(TIMEOUT);
		ShellSession session = new ShellSession(context, connection, null);
		UnixHostInfo info = session.getHostInfo();
		assertTrue(info.queryWho(session, null).startsWith(SshTestHost.user() + " ")); //$NON-NLS-1$
		assertEquals(SshTestHost.local("hostid"), info.queryHostId(session, null)); //$NON-NLS-1$
		assertEquals(SshTestHost.local("uname", "-m"), info.queryMachine(session, null)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void loginRefusesAPromptThatIsNotAShellPrompt() throws Exception {
		// This port prints "--More--(50%)" and then sleeps, so login sees that text where a shell
		// prompt should be.
		connection = host.connect(host.pagerPort, TIMEOUT);
		try {
			new ShellSession(context, connection, null);
			fail();
		} catch (ShellException e) {
			assertSame(ShellError.PROMPT_NOT_SHELL_MODE, e.getHelpableMessage());
			assertTrue(e.getMessage(), e.getMessage().contains("--More--(50%)")); //$NON-NLS-1$
		}
	}

	@Test
	public void loginRefusesASilentHost() throws Exception {
		// The silent port sleeps for 600 s; the 1000 ms timeout makes the login give up after
		// about a second.
		connection = host.connect(host.silentPort, 1000);
		try {
			new ShellSession(context, connection, null);
			fail();
		} catch (MessageException e) {
			assertSame(ShellErrorCode.NO_INITIAL_RESPONSE, e.getHelpableMessage());
		}
	}

	@Test
	public void failedQueriesAreRecordedByTheirShortMessage() throws Exception {
		// With PATH set to a missing directory, whoami and uname are not found, yet the session is
		// still built with null values and short error texts.
		connection = host.connect(host.noCommandsPort, TIMEOUT);
		ShellSession session = new ShellSession(context, connection, null);
		assertNull(session.getUserName());
		assertEquals("Unexpected response to command \"whoami\".", session.getUserInfoError()); //$NON-NLS-1$
		assertNull(session.getOsVersion());
		assertEquals("Unexpected response to command \"uname -r\".", session.getOsVersionError()); //$NON-NLS-1$
	}
}
