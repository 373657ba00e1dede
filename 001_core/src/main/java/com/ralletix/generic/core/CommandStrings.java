/*
 * Constants shared by the shell classes: the prompt and token regexes, the command lines sent to
 * the remote host, and the key under which Unix platform support is registered.
 */
package com.ralletix.generic.core;

public interface CommandStrings {

	public static final String NEWLINE = "\n";

	/**
	 * ShellSession applies this with matches(), so the whole line must fit; e.g. "user@host:~$ "
	 * passes, with group 1 being "user@host:~".
	 */
	public static final String PROMPT_REGEX = "(.*)[>#$%] ?";

	public static final String NON_WHITESPACE_REGEX = "\\S+"; //$NON-NLS-1$

	public static final String WHOAMI = "whoami"; //$NON-NLS-1$

	public static final String WHO_MUM_LIKES = "who mum likes"; //$NON-NLS-1$

	/** Software **/
	public static final String UNAME = "uname"; //$NON-NLS-1$

	public static final String UNAME_MACHINE = "uname -m"; //$NON-NLS-1$

	public static final String UNAME_NODE = UNAME + " -n"; //$NON-NLS-1$

	public static final String UNAME_RELEASE = UNAME + " -r"; //$NON-NLS-1$

	public static final String HOSTID = "hostid"; //$NON-NLS-1$

	/** Session **/
	public static final String EXIT = "exit"; //$NON-NLS-1$

	/** Platform **/
	public static final String UNIX = "unix"; //$NON-NLS-1$

}
