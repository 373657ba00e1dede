/*
 * Builds one EditRouterProxy per configuration element of the router editor extension point and
 * stores them in EditRouterProxy's static fields, reporting one unit after the lookup and one per
 * element built.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

import com.ralletix.core.ExceptionFormatter;

class RouterLoader implements IRunnableWithProgress {

	public void run( IProgressMonitor dmonitor ) {
		try {
			SubMonitor monitor = SubMonitor.convert( dmonitor, 5 );
			monitor.subTask( "Find internal plugins" );
			IExtensionRegistry extRegistry = Platform.getExtensionRegistry();
			IExtensionPoint extension = extRegistry.getExtensionPoint( EditRouter.EXTENSION_POINT_ID );
			IConfigurationElement[] elements = extension.getConfigurationElements();
			monitor.worked( 1 );
			monitor.setWorkRemaining( elements.length );

			EditRouterProxy.routers = new EditRouterProxy[elements.length];
			// The type-name maps are cleared before the new proxies refill them, so a reload keeps
			// no stale entries.
			EditRouterProxy.typeNames.clear();
			EditRouterProxy.typesByName.clear();
			for ( int i = 0; i < elements.length; i++ ) {
				EditRouterProxy.routers[i] = new EditRouterProxy( elements[i] );
				monitor.worked( 1 );
			}
		} catch ( UiException ex ) {
			// Only a UiException, such as a contribution whose editor cannot be instantiated, is
			// kept as the load error; any other throwable is wrapped and thrown without being
			// kept.
			EditRouterProxy.loadError = ex;
			throw ex;
		} catch ( Throwable t ) {
			throw new UiException( UiMessage.EDIT_ROUTERS_FAILURE, t, ExceptionFormatter.format( t ) );
		}
	}

}
