package com.ralletix.core;

/**
 * Flags that change behaviour for the whole run.
 */
public final class RuntimeFlags {

	/**
	 * Set by test harnesses: commands are offered even where they could not run, so that tests
	 * can reach them without a device.
	 */
	public static volatile boolean testMode;

	/**
	 * Static flags only; no instances are made.
	 */
	private RuntimeFlags() {
	}
}
