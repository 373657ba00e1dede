package com.ralletix.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Knows the user interface's display threads. The user interface registers each display thread
 * with the set-up that core work needs done for it; {@link #init()} runs those set-ups before the
 * core starts its background work.
 */
public final class DisplayThreads {

	/**
	 * This is a concurrent map, so register may put entries while init iterates and removes them.
	 */
	private static final Map<Thread, Runnable> setups = new ConcurrentHashMap<>();

	private DisplayThreads() {
	}

	/**
	 * Registers a display thread.
	 *
	 * @param thread the display thread
	 * @param setup the set-up to run for it by {@link #init()}
	 */
	public static void register(Thread thread, Runnable setup) {
		if (thread == null) {
			throw new NullPointerException("DisplayThreads: missing thread"); //$NON-NLS-1$
		}
		if (setup == null) {
			throw new NullPointerException("DisplayThreads: missing setup"); //$NON-NLS-1$
		}
		// Registering the same thread again replaces its pending set-up.
		setups.put(thread, setup);
	}

	/**
	 * Runs the set-up of each registered display thread that is still alive, once: a set-up is
	 * removed when it has run, and the set-up of a thread that has ended is dropped.
	 */
	public static void init() {
		for (Map.Entry<Thread, Runnable> entry : setups.entrySet()) {
			// The two-argument remove succeeds for one caller per entry, so a set-up runs at most
			// once even if init runs on two threads. It also skips an entry re-registered with
			// another set-up in the meantime. A dead thread's entry is removed without running.
			if (setups.remove(entry.getKey(), entry.getValue()) && entry.getKey().isAlive()) {
				entry.getValue().run();
			}
		}
	}
}
