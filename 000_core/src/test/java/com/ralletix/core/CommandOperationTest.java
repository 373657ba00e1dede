/*
 * Checks two operations run against the CLI session. An ExecutableCommand does not apply offline
 * and throws OfflineException on an offline connection. A ContentAssistDumper builds its
 * completion command from the command texts of an element's path and records the session's answer
 * in its XML dump.
 */
package com.ralletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Commands and content assist dumps run on the router's CLI session.
 */
public class CommandOperationTest {

	/**
	 * Every call to a method named execute answers "* " plus its first argument, echoing the
	 * command it was given; any other method answers the map's value for its name, or null when
	 * the map has none.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> method.getName().equals("execute") ? "* " + args[0] //$NON-NLS-1$ //$NON-NLS-2$
						: answers.get(method.getName()));
	}

	@Test(expected = OfflineException.class)
	public void commandNeedsRouterOnline() {
		DeviceAccess access = fake(DeviceAccess.class, Map.of("getName", "r1")); //$NON-NLS-1$ //$NON-NLS-2$
		ExecutableCommand command = new ExecutableCommand("show version", null); //$NON-NLS-1$
		// appliesTo with a null device is expected to be false.
		assertEquals(Boolean.FALSE, Boolean.valueOf(command.appliesTo(null)));
		// The expected OfflineException must come from this call.
		command.execute(new OfflineCliConnection(access, "r1", "1.0", null), null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void dumpAsksCompletionOfCommandPath() {
		List<ConfigElement> path = new ArrayList<>();
		path.add(fake(ConfigElement.class, Map.of("getCommandText", "interfaces"))); //$NON-NLS-1$ //$NON-NLS-2$
		path.add(fake(ConfigElement.class, Map.of("getCommandText", "ge-0/0/0"))); //$NON-NLS-1$ //$NON-NLS-2$
		// The path holds two elements, "interfaces" and "ge-0/0/0", so the expected command is
		// their texts joined by spaces followed by " ?".
		ConfigElement part = fake(ConfigElement.class, Map.of("getEditPath", "interfaces > ge-0/0/0", "getPath", path)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ContentAssistDumper dumper = new ContentAssistDumper(fake(DeviceAccess.class, Map.of("getName", "r1")), part); //$NON-NLS-1$ //$NON-NLS-2$
		// The session fake echoes the command, so its answer is "* interfaces ge-0/0/0 ?".
		dumper.execute(fake(CommitConfirmSource.class, Map.of()), null);
		String xml = dumper.getDump().getText();
		assertTrue(xml, xml.contains("command=\"interfaces ge-0/0/0 ?\"")); //$NON-NLS-1$
		assertTrue(xml, xml.contains(">* interfaces ge-0/0/0 ?<")); //$NON-NLS-1$
	}
}
