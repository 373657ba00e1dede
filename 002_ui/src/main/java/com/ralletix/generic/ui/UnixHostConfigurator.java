/*
 * Lets hosts of type "unix" be connected to and logged into, but not configured. Configuration
 * entry points throw UnsupportedOperationException, discovery returns an empty array, and
 * attaching or part adapters contribute nothing. The RouterInfo of the Router passed in feeds both
 * the host model and the login connection.
 */
package com.ralletix.generic.ui;

import com.ralletix.core.Commit;
import com.ralletix.core.DefaultCliMethod;
import com.ralletix.core.RouterInfo;
import com.ralletix.core.ConnectionSpec;
import com.ralletix.core.DeviceType;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.ConfigurationParser;
import com.ralletix.core.DeviceHandle;
import com.ralletix.generic.core.HostFactory;
import com.ralletix.generic.core.HostModel;
import com.ralletix.generic.core.LoginConnection;
import com.ralletix.ui.ContributionSet;
import com.ralletix.ui.CommitOperation;
import com.ralletix.ui.EditInput;
import com.ralletix.ui.EditRouter;
import com.ralletix.ui.Router;
import com.ralletix.ui.SaveRoutersWizard;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPartSite;

public final class UnixHostConfigurator implements EditRouter {

	public final boolean supportsType(String hostType) {
		// equalsIgnoreCase also matches "UNIX" or "Unix", and a null type gives false rather than
		// an exception.
		return "unix".equalsIgnoreCase(hostType);
	}

	public final ConfigurationParser findRouter(Router source,IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Attempt to configure Unix host");
	}
	
	public final ConfigurationParser[] findRouters(Router source,IProgressMonitor monitor) {
		return new ConfigurationParser[0];
	}

	public final DeviceHandle getRouterState(Router source) {
		return new HostModel(source.getRouterInfo());
	}

	/**
	 * Static, so one instance is shared by every configurator and returned by each getDeviceType
	 * call.
	 */
	private static final DefaultCliMethod platformInfo = new DefaultCliMethod();
	
	public final DeviceType getDeviceType() {
		return platformInfo;
	}
	
	public final CommitConfirmSource createEditor(Router source,ConnectionSpec info, ConfigurationParser parent,IProgressMonitor monitor) {
		// A null monitor only skips the progress label; the same possibly null monitor is still
		// handed to the connection.
		if (monitor != null)
			monitor.subTask("Connect and login");
		RouterInfo hostInfo = source.getRouterInfo();
		return new LoginConnection(hostInfo, info, monitor);
	}

	public final EditInput createInput(Router source,ConfigurationParser parent) {
		throw new UnsupportedOperationException("Attempt to configure Unix host");
	}
		
	public final EditInput resolveInput(Commit arguments) {
		throw new UnsupportedOperationException("Attempt to configure Unix host");
	}

  public final EditInput createInputForPath(IPath path, String hostType) {
    throw new UnsupportedOperationException("Attempt to configure Unix host");
  }

  public final String getEditorId() {
		throw new UnsupportedOperationException("Attempt to configure Unix host");
	}
	
	public final void attach(SaveRoutersWizard optionsHost, Router host) {
	}
  
	public final ContributionSet createPartAdapter(IWorkbenchPartSite site) {
	  // No part adapter is contributed, so callers get null here.
	  return null;
	}

	public final CommitOperation describe(Commit target) {
	  throw new UnsupportedOperationException("Attempt to configure Unix host");
	}

	public final RouterInfo getRouterInfo() {
		// Each call builds a new HostFactory rather than reusing a cached one.
		return new HostFactory();
	}
}
