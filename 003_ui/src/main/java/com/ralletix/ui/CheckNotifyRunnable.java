package com.ralletix.ui;

import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

/**
 * A notification runnable.
 */
class CheckNotifyRunnable extends SafeRunnable {

	/**
	 * Construct the runnable.
	 * 
	 * @param wrapper the relevant wrapper
	 * @param listener the listener to notify
	 * @param event the event to fire
	 */
	CheckNotifyRunnable(
			final ContainerCheckedTreeViewerWrapper wrapper,
			final ICheckStateListener listener, final CheckStateChangedEvent event) {

		this.listener = listener;
		this.event = event;

	}

	@Override
	public void run() {
		// Exceptions thrown here are handled by SafeRunnable rather than passed to the caller.
		listener.checkStateChanged(event);
	}

	/**
	 * The listener to trigger.
	 */
	private final ICheckStateListener listener;

	/**
	 * The event to deliver.
	 */
	private final CheckStateChangedEvent event;

	/**
	 * Never assigned; the constructor does not store the wrapper.
	 */
	private ContainerCheckedTreeViewerWrapper wrapper;

}
