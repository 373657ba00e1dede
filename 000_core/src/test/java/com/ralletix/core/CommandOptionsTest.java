package com.ralletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

public class CommandOptionsTest {

	@Test
	public void defaultFilterLeavesPlainLinesForThePrompt() {
		String raw = "ls\r\n\u001B[?2004l\r\u001B[01;34mdir\u001B[0m\r\n\u001B]0;title\u0007\u001B[?2004huser@host:~$ "; //$NON-NLS-1$
		CharSequence output = CommandOptions.DEFAULT_FILTER.filter(raw);
		assertEquals("ls\ndir\nuser@host:~$ ", output.toString()); //$NON-NLS-1$
		assertTrue(new RegexPrompt(Pattern.compile(Pattern.quote("user@host:~$"))).matches(output)); //$NON-NLS-1$
	}
}
