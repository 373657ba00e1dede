package com.ralletix.ui;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPartSite;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.ConfigurationParser;
import com.ralletix.core.DeviceType;
import com.ralletix.core.ConnectionSpec;
import com.ralletix.core.RouterInfo;
import com.ralletix.core.DeviceHandle;

/**
 * Interface defining a UI component responsible for editing a router.  This component
 * contains the responsibility for discovering a router of a given type and for
 * opening the appropriate editor on the loaded router.
 */
public interface EditRouter {

	/** The unique identifier of the router extension point. */
	public static final String EXTENSION_POINT_ID = "com.ralletix.ui.devices.editors";

	/**
	 * Compared by EditRouterProxy with type strings stored in lower case, so callers should pass
	 * lower-case types.
	 */
	public boolean supportsType( String type );

	public ConfigurationParser[] findRouters( Router device, IProgressMonitor monitor );

	/**
	 * EditRouterProxy calls this when it is given a null parser, to discover the router
	 * configuration.
	 */
	public ConfigurationParser findRouter( Router device, IProgressMonitor monitor );

	public DeviceHandle getRouterState( Router device );

	public DeviceType getDeviceType();

	public CommitConfirmSource createEditor( Router device, ConnectionSpec editor, ConfigurationParser router, IProgressMonitor monitor );

	public EditInput createInput( Router device, ConfigurationParser router );

	public EditInput resolveInput( Commit commit );

	/**
	 * Used for files that are not router files, where only the file location and the type string
	 * are known.
	 */
	public EditInput createInputForPath( IPath path, String routerType );

	public String getEditorId();

	public void attach( SaveRoutersWizard wizard, Router device );

	public ContributionSet createPartAdapter( IWorkbenchPartSite site );

	public CommitOperation describe( Commit commit );

	public RouterInfo getRouterInfo();

}
