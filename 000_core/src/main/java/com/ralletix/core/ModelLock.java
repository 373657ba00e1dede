package com.ralletix.core;

import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The lock of a configuration model, held while the model is read or changed. It is reentrant:
 * the holder may acquire it again, and must unlock it as often. Each acquisition names its
 * purpose, which is traced, so that a wait on a busy model can be told apart.
 */
public class ModelLock {

	private static final Logger logger = LoggerFactory.getLogger(ModelLock.class);

	/**
	 * Reentrant: a thread that acquires three times must unlock three times before others get in.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	/**
	 * Waits for the lock and takes it.
	 *
	 * @param purpose what the lock is taken for
	 */
	public void acquire(String purpose) {
		logger.trace("Acquiring model lock: {}", purpose); //$NON-NLS-1$
		// Waits without timeout and ignores interrupts. A missing second trace line shows which
		// purpose is stuck.
		lock.lock();
		logger.trace("Acquired model lock: {}", purpose); //$NON-NLS-1$
	}

	/**
	 * Releases the lock once.
	 *
	 * @throws IllegalMonitorStateException if the current thread does not hold the lock
	 */
	public void unlock() {
		lock.unlock();
	}
}
