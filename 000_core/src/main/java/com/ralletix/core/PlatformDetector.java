package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Tells which platform a host runs, on a newly opened {@link ShellConnection}; the platform key it
 * answers names the platform's support in the {@link ProviderRegistry}.
 */
public interface PlatformDetector {

	/**
	 * @return the prompt that ends the host's first output, read before detecting
	 */
	PromptPattern getDetectionPrompt();

	/**
	 * Detects the platform from what the connection already read, without sending anything.
	 *
	 * @param connection the connection, whose first output was read
	 * @return the platform key, or <code>null</code> if the output does not tell
	 */
	String detect(ShellConnection connection);

	/**
	 * Detects the platform by running commands on the connection.
	 *
	 * @param connection the connection, whose first output was read
	 * @param monitor the progress monitor
	 * @return the platform key, or <code>null</code> if the host is not of this platform
	 */
	String probe(ShellConnection connection, IProgressMonitor monitor);
}
