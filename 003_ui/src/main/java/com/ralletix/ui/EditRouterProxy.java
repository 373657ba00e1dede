/*
 * Wraps each contribution to the router editor extension point. The constructor reads the declared
 * router types and display names and instantiates the contributed EditRouter, to which most
 * instance methods then forward. The static side loads all proxies once through RouterLoader and
 * caches them, with two shared maps between type and display name, in static fields; a UiException
 * raised while loading is kept and rethrown on later calls. Lookups pick the single proxy whose
 * supportsType accepts a type, build or reuse an edit input, and open the editor on the display
 * thread through EditorOpener, which hands back the editor or the failure.
 */
package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.ConfigurationParser;
import com.ralletix.core.CoreMessage;
import com.ralletix.core.DeviceType;
import com.ralletix.core.ConnectionSpec;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.RouterInfo;
import com.ralletix.core.DeviceHandle;
import com.ralletix.core.MessageException;
import com.ralletix.core.Strings;

public class EditRouterProxy implements EditRouter {

	private static final String	EDITOR_ELEMENT		= "editor";
	private static final String	CLASS_ATTRIBUTE		= "class";

	private static final String	ROUTER_ELEMENT			= "router";
	private static final String	TYPE_ATTRIBUTE			= "type";
	private static final String	TYPE_NAME_ATTRIBUTE		= "typeName";

	/**
	 * Set by RouterLoader; once it is non-null and no load error is kept, loadRouters returns it
	 * without loading again.
	 */
	static EditRouterProxy[] routers;
	/**
	 * Once set, every loadRouters call rethrows it, so a failed load is not retried.
	 */
	static UiException loadError;
	/**
	 * Both maps are shared by all proxies and filled as each one is built: typeNames maps a
	 * declared type to its display name, typesByName the reverse, sorted by name. A repeated type
	 * or name keeps the last entry written.
	 */
	static final Map<String, String>			typeNames	= new HashMap<String, String>();
	static final SortedMap<String, String>		typesByName	= new TreeMap<String, String>();

	private final IConfigurationElement	element;
	private final String				editorClassName;
	private final List<String>			routerTypes;
	private final EditRouter				delegate;

	EditRouterProxy( IConfigurationElement element ) {
		this.element = element;
		IConfigurationElement[] elements = element.getChildren( ROUTER_ELEMENT );
		routerTypes = new ArrayList<String>( elements.length );
		if ( elements != null ) {
			for ( IConfigurationElement elem : elements ) {
				String type = elem.getAttribute( TYPE_ATTRIBUTE );

				if ( Strings.isNotEmpty(type) ) {
					// Stored lower-cased so supportsType matches regardless of case; the maps
					// below keep the type as declared, so getNameForType is case-sensitive.
					routerTypes.add( type.toLowerCase() );

					String typeName = elem.getAttribute( TYPE_NAME_ATTRIBUTE );
					// A missing or empty typeName falls back to the type, e.g. type "abc" with no
					// typeName maps to "abc" in both maps.
					if ( Strings.isEmpty( typeName ) ) {
						typeName = type;
					}

					typeNames.put( type, typeName );
					typesByName.put( typeName, type );
				}
			}
		}

		IConfigurationElement[] editors = element.getChildren( EDITOR_ELEMENT );
		if ( editors != null && editors.length > 0 ) {
			// Only the first editor child is read, and its class name is used for toString.
			editorClassName = editors[0].getAttribute( CLASS_ATTRIBUTE );
		} else {
			editorClassName = "<undefined>";
		}

		// Creating the delegate here makes a bad contribution fail the constructor, and with it
		// the whole load, rather than a later call.
		delegate = createDelegate();

	}

	public boolean supportsType( String type ) {
		// The type must first match a declared type, ignoring case, and only then is the delegate asked.
		return type != null && this.routerTypes.contains( type.toLowerCase() ) ? delegate.supportsType( type ) : false;
	}

	public ConfigurationParser[] findRouters( Router device, IProgressMonitor monitor ) {
		return delegate.findRouters( device, monitor );
	}

	public ConfigurationParser findRouter( Router device, IProgressMonitor monitor ) {
		return delegate.findRouter( device, monitor );
	}

	public DeviceHandle getRouterState( Router device ) {
		return delegate.getRouterState( device );
	}

	public DeviceType getDeviceType() {
		return delegate.getDeviceType();
	}

	public CommitConfirmSource createEditor( Router device, ConnectionSpec editor, ConfigurationParser router, IProgressMonitor monitor ) {
		return delegate.createEditor( device, editor, router, monitor );
	}

	public EditInput createInput( Router device, ConfigurationParser router ) {
		return delegate.createInput( device, router );
	}

	public EditInput resolveInput( Commit commit ) {
		return delegate.resolveInput( commit );
	}

	public EditInput createInputForPath( IPath path, String routerType ) {
		return delegate.createInputForPath( path, routerType );
	}

	public String getEditorId() {
		return delegate.getEditorId();
	}

	/**
	 * Checks if the delegate of this {@code EditRouterProxy} provides an editor ID.
	 * @return {@code true} if an editor ID is available, {@code false} otherwise.
	 */
	public boolean hasEditorId() {
		// An UnsupportedOperationException from the delegate counts as having no editor ID, the
		// same as a null return.
		try {
			return delegate.getEditorId() != null;
		} catch (UnsupportedOperationException ignore) {
			return false;
		}
	}

	public void attach( SaveRoutersWizard wizard, Router device ) {
		delegate.attach( wizard, device );
	}

	public ContributionSet createPartAdapter( IWorkbenchPartSite site ) {
		return delegate.createPartAdapter( site );
	}

	public CommitOperation describe( Commit commit ) {
		return delegate.describe( commit );
	}

	public RouterInfo getRouterInfo() {
		return delegate.getRouterInfo();
	}

	private EditRouter createDelegate() {
		Object editor = null;

		IConfigurationElement[] editorElems = element.getChildren( EDITOR_ELEMENT );

		// Instantiates the class named in the first editor child's class attribute; a
		// CoreException is wrapped together with its formatted text.
		if ( editorElems != null && editorElems.length != 0 ) {
			try {
				editor = editorElems[0].createExecutableExtension( CLASS_ATTRIBUTE );
			} catch ( CoreException e ) {
				throw new UiException( UiMessage.EDIT_ROUTER_NOT_INSTANTIATED, e, EditRouter.class.getName(), null, ExceptionFormatter.format( e ) );
			}
		}

		// No editor child, or an object that does not implement EditRouter, ends in the same
		// not-instantiated error, which carries the object found (null when there was no child).
		if ( editor != null && editor instanceof EditRouter ) {
			return ( EditRouter ) editor;
		} else {
			throw new UiException( UiMessage.EDIT_ROUTER_NOT_INSTANTIATED, EditRouter.class.getName(), editor );
		}
	}

	public String toString() {
		return editorClassName + Strings.join( routerTypes, " (", ",", null, ")", null );
	}

	/**
	 * Synchronized so only one caller at a time checks and fills the cached proxies.
	 */
	public static synchronized EditRouterProxy[] loadRouters( IProgressMonitor monitor ) {
		if ( loadError != null ) {
			throw loadError;
		}

		if ( routers == null ) {
			IRunnableWithProgress loader = new RouterLoader();
			try {
				// With a monitor the loader runs directly on the calling thread; without one it
				// runs through the workbench progress service, neither forked nor cancelable.
				if ( monitor != null ) {
					loader.run( monitor );
				} else {
					PlatformUI.getWorkbench().getProgressService().run( false, false, new SafeProgressRunnable( loader ) );
				}
			} catch ( InvocationTargetException e ) {
				// The loader's own exception is unwrapped so the reported cause is the real one
				// rather than the invocation wrapper.
				throw new UiException( UiMessage.EDIT_ROUTERS_FAILURE, e.getTargetException(), ExceptionFormatter
						.format( e.getTargetException() ) );
			} catch ( InterruptedException e ) {
				throw new UiException( UiMessage.EDIT_ROUTERS_FAILURE, e, ExceptionFormatter.format( e ) );
			}
		}

		return routers;
	}

	public static EditRouterProxy findRouterFor( Router device ) {
		return findRouterForDevice( device, null );
	}

	public static EditRouterProxy findRouterForDevice( Router device, IProgressMonitor monitor ) {
		return findRouterForType( device.getDeviceType(), monitor );
	}

	public static EditRouterProxy findRouterForType( String type, IProgressMonitor monitor ) {
		EditRouterProxy[] routers = loadRouters( monitor );

		List<EditRouterProxy> dispatchers = new ArrayList<EditRouterProxy>( 2 );
		// Every proxy is tested instead of stopping at the first match, so an ambiguous type is
		// reported rather than one match being taken silently.
		for ( EditRouterProxy dispatcher : routers ) {
			if ( dispatcher.supportsType( type ) ) {
				dispatchers.add( dispatcher );
			}
		}

		// Zero matches give an error listing all loaded proxies, two or more give an error with
		// the count and the matches, and only exactly one is returned.
		if ( dispatchers.isEmpty() ) {
			throw new UiException( UiMessage.EDIT_ROUTER_NO_MATCH, EXTENSION_POINT_ID, type, Arrays.asList( routers ) );
		} else if ( dispatchers.size() != 1 ) {
			throw new UiException( UiMessage.EDIT_ROUTER_TOO_MANY_MATCHES, EXTENSION_POINT_ID, dispatchers.size(), type,
					dispatchers );
		}

		return dispatchers.get( 0 );
	}

	public static RalletixEditor discoverEditor( Router device, ConfigurationParser router, IWorkbenchWindow iwindow, IProgressMonitor dmonitor ) {
		// Of 100 units, 10 go to locating the proxy and building the input, and the remaining 90
		// are reserved for opening the editor.
		SubMonitor monitor = SubMonitor.convert( dmonitor, "Discover device editors", 100 );

		EditInput input = discoverEditorInput( device, router, monitor.newChild( 10 ) );
		monitor.setWorkRemaining( 90 );

		RalletixEditor result = openEditor( RouterEditor.ID, input, iwindow, monitor );

		return result;
	}

	static EditInput discoverEditorInput( Router router, ConfigurationParser cfg, IProgressMonitor dmonitor ) {
		// Its 10 units are split evenly: 5 for locating the proxy and 5 for the parser lookup,
		// which runs only when no parser was passed in.
		SubMonitor monitor = SubMonitor.convert( dmonitor, 10 );

		EditRouterProxy discoverer = findRouterForDevice( router, monitor.newChild( 5 ) );

		if ( cfg == null ) {
			cfg = discoverer.findRouter( router, monitor.newChild( 5 ) );
		}

		return discoverer.createInput( router, cfg );
	}

	public static RalletixEditor openEditorForFile( IFile file, String type, IWorkbenchWindow iwindow, IProgressMonitor dmonitor ) {
		SubMonitor monitor = SubMonitor.convert( dmonitor, "Discover device editors", 100 );
		EditRouterProxy discoverer = findRouterForType( type, monitor.newChild( 10 ) );
		monitor.setWorkRemaining( 90 );

		FileEditorInput input = new FileEditorInput( file );

		// Here the editor ID comes from the matched proxy, while the other open methods always use
		// RouterEditor.ID.
		String editorId = discoverer.getEditorId();

		RalletixEditor result = openEditor( editorId, input, iwindow, monitor );

		return result;
	}

	public static RalletixEditor openEditorForPath( IPath path, String type, IWorkbenchWindow iwindow, IProgressMonitor dmonitor ) throws InterruptedException {
		SubMonitor monitor = SubMonitor.convert( dmonitor, "Discover device editors", 100 );

		EditInput input = resolveInputForPath( path, type, monitor.newChild( 10 ) );

		RalletixEditor result = openEditor( RouterEditor.ID, input, iwindow, monitor );

		return result;
	}

	private static EditInput resolveInputForPath( IPath path, String type, IProgressMonitor message ) {
		EditRouterProxy discoverer = findRouterForType( type, message );
		// Marks the lookup's share of progress done before the delegate builds the input.
		message.done();
		EditInput input = discoverer.createInputForPath( path, type );

		return input;
	}

	private static RalletixEditor openEditor( String editorId, IEditorInput input, IWorkbenchWindow window, SubMonitor monitor ) {
		EditorOpener opener = new EditorOpener( editorId, window, input );
		// syncExec blocks until the opener has run on the display thread, so its editor and
		// failure fields are set when read below; a failure caught there is rethrown here on the
		// caller's thread.
		PlatformUI.getWorkbench().getDisplay().syncExec( opener );
		monitor.done();

		if ( opener.failure != null ) {
			throw opener.failure;
		}

		return opener.editor;
	}

	public static RalletixEditor openEditorFor( CommitAwarePart part, ConfigurationParser parser, IWorkbenchPage page, IProgressMonitor monitor ) throws CoreException {
		SubMonitor subMonitor = SubMonitor.convert( monitor, 10 );

		IFile file = part.getRouterFile();
		checkFileExists( file );

		ConfigEditorRegistry configEditors = ConfigEditorRegistry.getInstance();
		// An existing editor with a valid input is reused; only when none is found is an input
		// built and a new editor opened.
		RalletixEditor routerEditor = configEditors.findActiveEditor( file );

		// If active/matching editor not found, create input and open new editor
		if ( routerEditor == null ) {
			EditInput input = createInputFor( file, part.getPath(), parser, subMonitor );
			// Without a page the window is null, and EditorOpenRunnable then falls back to the
			// active workbench window.
			IWorkbenchWindow window = page != null ? page.getWorkbenchWindow() : null;
			routerEditor = openEditor( RouterEditor.ID, input, window, subMonitor );
		}

		// The part is bound whether the editor was found or newly opened, but activation happens
		// only when a page was given.
		routerEditor.bindCommitPart( part );
		if ( page != null ) {
			page.activate( routerEditor );
		}

		return routerEditor;
	}

	public static EditInput getEditorInputFor( CommitAwarePart part, ConfigurationParser parser, IProgressMonitor monitor ) throws CoreException {
		SubMonitor subMonitor = SubMonitor.convert( monitor, 10 );

		IFile file = part.getRouterFile();
		checkFileExists( file );

		ConfigEditorRegistry configEditors = ConfigEditorRegistry.getInstance();
		RalletixEditor routerEditor = configEditors.findActiveEditor( file );

		if ( routerEditor != null ) {
			return routerEditor.getEditInput();
		} else {
			return createInputFor( file, part.getPath(), parser, subMonitor );
		}
	}

	private static EditInput createInputFor( IFile file, String type, ConfigurationParser parser, SubMonitor subMonitor ) throws CoreException {
		EditInput input;
		// Router files go through RouterManager to get a Router and then the discovery path; any
		// other file is resolved by its filesystem location, with the type argument
		// (part.getPath() from both callers) passed on as the router type.
		if ( RouterManager.isRouterFile( file ) ) {
			// newChild(0) gives creating the manager no share of the progress.
			RouterManager manager = RouterManager.createInstance( subMonitor.newChild( 0 ) );
			Router router = manager.getRouterForFile( file );
			input = discoverEditorInput( router, parser, subMonitor );
		} else {
			IPath path = file.getLocation();
			input = resolveInputForPath( path, type, subMonitor );
		}

		return input;
	}

	private static void checkFileExists( IFile file ) {
		if ( !file.exists() ) {
			throw new MessageException( CoreMessage.FILE_NOT_FOUND, ResourceUtil.toRelativeFile( file ).getPath() );
		}
	}

	public static RouterInfo[] getRouterInfos( IProgressMonitor monitor ) {
		EditRouterProxy[] providers = loadRouters( monitor );
		// Infos come back in the same order as the loaded proxies.
		List<RouterInfo> infos = new ArrayList<RouterInfo>( providers.length );
		for ( EditRouterProxy router : providers ) {
			infos.add( router.getRouterInfo() );
		}

		return infos.toArray( new RouterInfo[infos.size()] );
	}

	public static String[] getRouterTypeNames( IProgressMonitor monitor ) {
		loadRouters( monitor );
		// loadRouters is called only so the maps are filled; the names come out sorted because
		// typesByName is a TreeMap.
		return typesByName.keySet().toArray( new String[typesByName.size()] );
	}

	public static String getTypeForName( String typeName ) {
		// An empty map is taken to mean the proxies are not loaded yet; these lookups never
		// trigger a load themselves.
		if ( typesByName.isEmpty() ) {
			throw new IllegalStateException( "EditRouterProxy: proxies not yet loaded" );
		}

		String type = typesByName.get( typeName );
		if ( type == null ) {
			throw new IllegalArgumentException( String.format(
					"Router type name \"%s\" not valid - valid type names: %s", typeName, typesByName.keySet() ) );
		}

		return type;
	}
	
	public static String getNameForType( String type ) {
		// The key must match the type as declared, case included, since only routerTypes is
		// lower-cased.
		if ( typeNames.isEmpty() ) {
			throw new IllegalStateException( "EditRouterProxy: proxies not yet loaded" );
		}

		String typeName = typeNames.get( type );
		if ( typeName == null ) {
			throw new IllegalArgumentException( String.format(
					"Router type \"%s\" not valid - valid types: %s", type, typeNames.keySet() ) );
		}

		return typeName;
	}

}
