/*
 * Exception carrying a ShellError, an optional cause and format parameters, all handed unchanged
 * to MessageException.
 */
package com.ralletix.generic.core;

import com.ralletix.core.MessageException;

public class ShellException extends MessageException {
	public ShellException(ShellError msg, Throwable t, Object... params) {
		super(msg, t, params);
	}

	public ShellException(ShellError msg, Object... params) {
		super(msg, params);
	}
}
