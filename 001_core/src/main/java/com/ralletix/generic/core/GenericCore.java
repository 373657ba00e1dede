/*
 * Eagerly created singleton; start() registers a UnixPlatformSupport with the ProviderRegistry
 * under the "unix" key, so nothing is registered until start() runs.
 */
package com.ralletix.generic.core;

import com.ralletix.core.ProviderRegistry;
import com.ralletix.core.UnixPlatformSupport;

public class GenericCore {
	public static final String PLUGIN_ID = "com.ralletix.generic.core"; //$NON-NLS-1$

	private static GenericCore instance = new GenericCore();

	public static GenericCore instance() {
		return instance;
	}

	public void start() {
		ProviderRegistry.register(CommandStrings.UNIX, new UnixPlatformSupport());
	}
}
