package com.ralletix.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The platform supports known to the program, each under the platform key a
 * {@link PlatformDetector} answers for hosts of that platform.
 */
public final class ProviderRegistry {

	/**
	 * ConcurrentHashMap lets registration and lookup run on different threads. It rejects nulls,
	 * so a null key or provider throws NullPointerException.
	 */
	private static final Map<String, Object> providers = new ConcurrentHashMap<>();

	private ProviderRegistry() {
	}

	/**
	 * Registers a platform support, replacing the one registered under the same key.
	 *
	 * @param platform the platform key
	 * @param provider the platform support
	 */
	public static void register(String platform, Object provider) {
		providers.put(platform, provider);
	}

	/**
	 * @param platform the platform key
	 * @return the platform support registered under the key, or <code>null</code>
	 */
	public static Object getProvider(String platform) {
		return providers.get(platform);
	}
}
