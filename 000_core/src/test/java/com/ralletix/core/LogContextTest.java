/*
 * Checks how LogContext and LogUtil forward calls to an SLF4J Logger. They are given a dynamic
 * proxy that records each method name with its arguments instead of writing output. Each test then
 * reads the recorded calls to see which level method was used and which marker, message, arguments
 * and exception it received.
 */
package com.ralletix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.Marker;

public class LogContextTest {

	/** The calls made on the recording logger: method name followed by the arguments. */
	private final List<List<Object>> calls = new ArrayList<>();

	/**
	 * Every call on the proxy is appended to calls, with a call that has no arguments giving an
	 * empty argument list. Methods returning boolean, such as the level checks, answer true so no
	 * level is filtered out, and all others return null.
	 */
	private final Logger recorder = (Logger) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { Logger.class }, (proxy, method, args) -> {
				List<Object> call = new ArrayList<>();
				call.add(method.getName());
				call.addAll(Arrays.asList(args == null ? new Object[0] : args));
				calls.add(call);
				return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
			});

	@Test
	public void addsContextMarker() {
		Marker file = LogUtil.createMarker(new File("p/r/.router")); //$NON-NLS-1$
		LogContext context = new LogContext(recorder, file);
		context.info("{} markers", 3); //$NON-NLS-1$
		// The context marker goes in first, ahead of the format and its value, as in SLF4J's
		// info(Marker, String, Object).
		assertEquals(Arrays.asList("info", file, "{} markers", 3), calls.get(0)); //$NON-NLS-1$ //$NON-NLS-2$
		// A marker created from a File takes the path text as its name.
		assertEquals("p/r/.router", file.getName()); //$NON-NLS-1$

		// With the marker cleared, the call goes to the overload without a marker.
		context.setMarker(null);
		context.warn("plain"); //$NON-NLS-1$
		assertEquals(Arrays.asList("warn", "plain"), calls.get(1)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void explicitMarkerKeepsContextMarker() {
		Marker file = LogUtil.createMarker("file"); //$NON-NLS-1$
		Marker plugin = LogUtil.createMarker("plugin"); //$NON-NLS-1$
		// An explicit marker does not replace the context marker. The marker passed on contains
		// both, as Marker.contains shows.
		new LogContext(recorder, file).error(plugin, "failed"); //$NON-NLS-1$
		Marker used = (Marker) calls.get(0).get(1);
		assertTrue(used.contains(file));
		assertTrue(used.contains(plugin));
	}

	@Test
	public void logUtilRoutesByLevelWithPluginMarker() {
		IOException failure = new IOException("disk full"); //$NON-NLS-1$
		// WARN is routed to warn, the plugin id becomes the marker name, and with a null message
		// the exception's own message is logged with the exception as the last argument.
		new LogUtil().log(recorder, LogLevel.WARN, "com.ralletix.ui", null, failure); //$NON-NLS-1$
		List<Object> call = calls.get(0);
		assertEquals("warn", call.get(0)); //$NON-NLS-1$
		assertEquals("com.ralletix.ui", ((Marker) call.get(1)).getName()); //$NON-NLS-1$
		assertEquals("disk full", call.get(2)); //$NON-NLS-1$
		assertSame(failure, call.get(3));
	}

	@Test
	public void formattedEntryCarriesException() {
		IOException failure = new IOException();
		LogUtil.logError(recorder, failure, "Bad location at offset {}: {}", 4, "x"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("error", calls.get(0).get(0)); //$NON-NLS-1$
		// The format values and the exception arrive as one varargs array with the exception last,
		// where SLF4J takes it as the throwable.
		assertArrayEquals(new Object[] { 4, "x", failure }, (Object[]) calls.get(0).get(2)); //$NON-NLS-1$
	}

	@Test
	public void logWritesAtContextLevel() {
		new LogContext(recorder, null).log("visible={}", Boolean.TRUE); //$NON-NLS-1$
		// LogContext.log writes at debug level.
		assertEquals("debug", calls.get(0).get(0)); //$NON-NLS-1$
	}
}
