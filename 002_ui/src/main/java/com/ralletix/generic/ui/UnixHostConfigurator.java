package com.ralletix.generic.ui;

import com.ralletix.core.HostTarget;
import com.ralletix.core.DefaultPlatformInfo;
import com.ralletix.core.CoreFactory;
import com.ralletix.core.LoginInfo;
import com.ralletix.core.PlatformInfo;
import com.ralletix.core.Connection;
import com.ralletix.core.Host;
import com.ralletix.core.HostInfo;
import com.ralletix.core.Model;
import com.ralletix.generic.core.HostFactory;
import com.ralletix.generic.core.HostModel;
import com.ralletix.generic.core.LoginConnection;
import com.ralletix.ui.EditorPart;
import com.ralletix.ui.Settings;
import com.ralletix.ui.Configuration;
import com.ralletix.ui.HostConfigurator;
import com.ralletix.ui.HostElement;
import com.ralletix.ui.OptionsHost;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Serves Unix hosts for connecting and login only; the configure and editor operations throw
 * UnsupportedOperationException.
 */
public final class UnixHostConfigurator implements HostConfigurator {

	public final boolean isUnixType(String hostType) {
		// Case-insensitive, so "UNIX" matches too; null gives false.
		return "unix".equalsIgnoreCase(hostType);
	}

	public final Host configureHost(HostElement source,IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Attempt to configure Unix host");
	}
	
	public final Host[] getChildHosts(HostElement source,IProgressMonitor monitor) {
		// Unix hosts report no children; an empty array, never null.
		return new Host[0];
	}

	public final Model newHostModel(HostElement source) {
		return new HostModel(source.getModelData());
	}

	/**
	 * One shared instance is returned to every caller rather than a new one per call.
	 */
	private static final DefaultPlatformInfo platformInfo = new DefaultPlatformInfo();
	
	public final PlatformInfo getPlatformInfo() {
		return platformInfo;
	}
	
	public final Connection connectAndLogin(HostElement source,LoginInfo info, Host parent,IProgressMonitor monitor) {
		// The monitor is optional; a null one is still handed to the connection.
		if (monitor != null)
			monitor.subTask("Connect and login");
		HostInfo hostInfo = source.getHostInfo();
		// Connection details come from the element's host info; the given parent host is not used.
		return new LoginConnection(hostInfo, info, monitor);
	}

	public final Configuration configureProfile(HostElement source,Host parent) {
		throw new UnsupportedOperationException("Attempt to configure Unix host");
	}
		
	public final Configuration configureTarget(HostTarget arguments) {
		throw new UnsupportedOperationException("Attempt to configure Unix host");
	}

  public final Configuration configureForPath(IPath path, String hostType) {
    throw new UnsupportedOperationException("Attempt to configure Unix host");
  }

  public final String getEditorId() {
		throw new UnsupportedOperationException("Attempt to configure Unix host");
	}
	
	/**
	 * Intentionally empty: nothing from the options is applied to Unix hosts.
	 */
	public final void applyOptions(OptionsHost optionsHost, HostElement host) {
	}
  
	/**
	 * No editor is provided; callers receive null.
	 */
	public final EditorPart createEditorPart(IWorkbenchPartSite site) {
	  return null;
	}

	public final Settings configureSettings(HostTarget target) {
	  throw new UnsupportedOperationException("Attempt to configure Unix host");
	}

	public final CoreFactory createFactory() {
		return new HostFactory();
	}
}
