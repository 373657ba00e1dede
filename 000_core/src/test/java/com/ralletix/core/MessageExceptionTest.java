/*
 * Tests MessageException built from HelpableMessage constants, both a local enum and the core
 * ErrorCode ones, including its full and short text and its help context. Also tests
 * ExceptionFormatter, which picks the text shown for any throwable and finds a MessageException in
 * a cause chain, plus the order, goodness and names of Severity.
 */
package com.ralletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

public class MessageExceptionTest {

	/**
	 * Each constant keeps a MessageDetails holding a format string and, optionally, a short format
	 * and a help context id. The three getters delegate to it.
	 */
	private enum TestMessage implements HelpableMessage {
		PLAIN("Failed to copy %s to %s"), //$NON-NLS-1$
		/**
		 * Both formats take their %s arguments in order, and the short one uses only the first.
		 */
		WITH_SHORT("Command \"%s\" failed: %s", "Command \"%s\" failed", "help.id"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		private final MessageDetails details;

		TestMessage(String message) {
			details = new MessageDetails(message);
		}

		TestMessage(String message, String shortMessage, String helpContextId) {
			details = new MessageDetails(message, shortMessage, helpContextId);
		}

		public String getMessage() {
			return details.getMessage();
		}

		public String getShortMessage() {
			return details.getShortMessage();
		}

		public String getHelpContextId() {
			return details.getHelpContextId();
		}
	}

	@Test
	public void fillsFullAndShortMessage() {
		// "show" and "timeout" fill the full format, while the short format keeps only the
		// command.
		MessageException e = new MessageException(TestMessage.WITH_SHORT, "show", "timeout"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Command \"show\" failed: timeout", e.getMessage()); //$NON-NLS-1$
		assertEquals("Command \"show\" failed", e.getShortMessage()); //$NON-NLS-1$
		assertTrue(e.hasShortMessage());
		assertTrue(e.hasHelpContext());
	}

	@Test
	public void shortMessageDefaultsToFullMessage() {
		// Without a short format, the short message is the full formatted text and hasShortMessage
		// is false. Without a help id, hasHelpContext is false. The cause does not change the
		// text.
		MessageException e = new MessageException(TestMessage.PLAIN, new IOException(), "a", "b"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Failed to copy a to b", e.getShortMessage()); //$NON-NLS-1$
		assertFalse(e.hasShortMessage());
		assertFalse(e.hasHelpContext());
	}

	@Test
	public void errorCodeConstantsAreCoreMessages() {
		// ErrorCode.FILE_RENAME_FAILURE is the very same object as
		// CoreMessage.FILE_RENAME_FAILURE. Its three arguments fill the path, the new name and the
		// reason.
		MessageException e = new MessageException(ErrorCode.FILE_RENAME_FAILURE, "/p/a", "b", "denied"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertSame(CoreMessage.FILE_RENAME_FAILURE, e.getHelpableMessage());
		assertEquals("Failed to rename file /p/a to b: denied", e.getMessage()); //$NON-NLS-1$
	}

	@Test
	public void formatsExceptionText() {
		MessageException message = new MessageException(TestMessage.WITH_SHORT, "show", "timeout"); //$NON-NLS-1$ //$NON-NLS-2$
		// A MessageException is shown by its short message and another throwable by its message.
		// Without any message, the simple class name is shown.
		assertEquals("Command \"show\" failed", ExceptionFormatter.format(message)); //$NON-NLS-1$
		assertEquals("disk full", ExceptionFormatter.format(new IOException("disk full"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("NullPointerException", ExceptionFormatter.format(new NullPointerException())); //$NON-NLS-1$
	}

	@Test
	public void formatsCauseOfWrappers() {
		IOException cause = new IOException("disk full"); //$NON-NLS-1$
		// RuntimeException(cause) carries cause.toString() as its message, yet the expected text
		// is the cause's own message. An explicit wrapper message such as "saving" wins over the
		// cause.
		assertEquals("disk full", ExceptionFormatter.format(new RuntimeException(cause))); //$NON-NLS-1$
		assertEquals("disk full", ExceptionFormatter.format(new InvocationTargetException(cause))); //$NON-NLS-1$
		assertEquals("saving", ExceptionFormatter.format(new RuntimeException("saving", cause))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void adaptFindsMessageInCauseChain() {
		MessageException message = new MessageException(TestMessage.PLAIN, "a", "b"); //$NON-NLS-1$ //$NON-NLS-2$
		// adapt walks through two wrappers to return the same MessageException object, and gives
		// null when the chain holds none.
		assertSame(message, ExceptionFormatter.adapt(new RuntimeException(new IllegalStateException(message))));
		assertNull(ExceptionFormatter.adapt(new RuntimeException(new IOException())));
	}

	@Test
	public void severityOrderAndGoodness() {
		// INFO counts as good and WARNING does not. ERROR sorts after WARNING, and names are
		// title-cased words.
		assertTrue(Severity.INFO.isGood());
		assertFalse(Severity.WARNING.isGood());
		assertTrue(Severity.ERROR.compareTo(Severity.WARNING) > 0);
		assertEquals("Warning", Severity.WARNING.getName()); //$NON-NLS-1$
	}
}
