package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Opens the editor for getPath() using the subclass's editor type id, and hands the result to
 * setResult.
 */
public abstract class AbstractRouterOperation extends RouterEditorLauncher {

	@Override
	@SneakyThrows
	public void run(IProgressMonitor monitor) {
		try {
			setResult( EditRouterProxy.openEditorForPath( getPath(), getEditorTypeId(), null, monitor ) );
		} catch ( InterruptedException ie ) {
			// Interruption is rethrown as is, so callers can tell cancellation apart from failure.
			throw ie;
		} catch ( Exception ex ) {
			throw new InvocationTargetException( ex );
		}
	}

	protected abstract String getEditorTypeId();

}
