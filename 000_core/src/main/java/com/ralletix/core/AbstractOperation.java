package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A request on a router's CLI session written as an operation: subclasses implement
 * {@link #execute} and may rank the operation by {@link #priority()}.
 *
 * @param <T> the type of the result
 */
public abstract class AbstractOperation<T> extends ConnectionRequest<T> {

	/**
	 * @return the priority of the operation, higher for more urgent work; 0 unless overridden
	 */
	public int priority() {
		return 0;
	}

	@Override
	public abstract T execute(CommitConfirmSource connection, IProgressMonitor monitor);

	/**
	 * Runs the operation.
	 */
	@Override
	public T executeOn(CommitConfirmSource source, IProgressMonitor monitor) {
		// Subclasses only implement execute; running the operation on any source goes straight to
		// it, with no step of its own before or after.
		return execute(source, monitor);
	}
}
