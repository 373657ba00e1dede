/*
 * Keeps the workspace's router files indexed both by file and by router id. The index is built by
 * a full scan when the manager is constructed and then updated from resource-change deltas. Both
 * the scan and the delta visitor go through loadResource, which walks containers and hands each
 * file to loadFile; that method relocates a router file into a hidden router folder if needed,
 * loads it into a Router and notifies RouterFileBinder listeners. Routers report id changes
 * through updateRouterId, and marker refreshes are queued here and drained by MarkerCatchUpJob.
 */
package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeMatcher;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.DeviceMessage;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;
import com.ralletix.core.LogUtil;
import com.ralletix.core.RouterMessage;
import com.ralletix.core.Strings;
import com.ralletix.core.WildcardMatcher;

public class RouterManager implements IResourceChangeListener, IResourceDeltaVisitor {
	public static final int DEPTH_INFINITE = 8;

	private static final Logger logger = LoggerFactory.getLogger(RouterManager.class);

	/**
	 * Guards the static instance; isRouterFile also takes it to read the instance's file map.
	 */
	private static final Object INSTANCE_LOCK = new Object();

	static RouterManager instance;

	/**
	 * Maps each id to the routers that hold it; a set with more than one router means a duplicate
	 * id.
	 */
	private final Map<String, Set<Router>> routersById = new TreeMap<String, Set<Router>>();
	/**
	 * Ordered by the full path string, so two IFile handles for the same path find the same entry.
	 */
	private final Map<IFile, Router> routersByFile = new TreeMap<IFile, Router>(new ResourcePathComparator(this));
	/**
	 * Insertion-ordered, so listeners are notified in registration order; adding the same binder
	 * twice has no effect.
	 */
	private final Set<RouterFileBinder> listeners = new LinkedHashSet<RouterFileBinder>();

	private boolean resourceChangeActive = false;
	/**
	 * True while updateRouterId runs; resourceChanged drops any event that arrives meanwhile.
	 */
	private boolean internalUpdateActive = false;

	/**
	 * Guards both flags above, the marker-update queue and the marker job field.
	 */
	final Object stateLock = new Object();
	Set<Router> pendingMarkerUpdates = new HashSet<Router>();
	MarkerCatchUpJob markerJob = null;

	/**
	 * Refreshes the whole workspace from disk, then scans each project and logs any project whose
	 * load status is not OK. A failed refresh is only logged and the scan still runs. Registration
	 * for POST_CHANGE events comes after the scan.
	 */
	public RouterManager(IProgressMonitor monitor) {
		SubMonitor sub = SubMonitor.convert(monitor, 5);

		final IWorkspace ws = ResourcesPlugin.getWorkspace();
		final IWorkspaceRoot root = ws.getRoot();

		try {
			root.refreshLocal(IResource.DEPTH_INFINITE, sub.newChild(1));
		}
		catch (CoreException e) {
			RalletixUi.log(logger, LogLevel.WARN, e);
		}

		IProject[] projects = root.getProjects();
		// The refresh used one of the five units; the remaining work is resized to one unit per
		// project.
		sub.setWorkRemaining(projects.length);
		sub.subTask("Scan workspace for routers");

		for (IProject project : projects) {
			IStatus res = loadContainer(project, true, sub.newChild(1));
			if (!res.isOK()) {
				RalletixUi.getDefault().getLog().log(res);
			}
		}

		ws.addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * A closed project counts as OK without being read. Each member's status is kept as a child,
	 * and the highest child severity becomes the container's; e.g. children OK, WARNING and OK
	 * give WARNING with the message "X loaded with warnings".
	 */
	private IStatus loadContainer(IContainer container, boolean add, IProgressMonitor monitor) {
		if (container.getType() == IResource.PROJECT) {
			IProject project = (IProject) container;

			if (!project.isOpen()) {
				return Status.OK_STATUS;
			}
		}

		IResource[] members;

		try {
			// Hidden members are included, so router folders hidden by prepareFileForRouter are
			// still scanned.
			members = container.members(IContainer.INCLUDE_HIDDEN);
		}
		catch (CoreException e) {
			return new Status(IStatus.ERROR, "com.ralletix.ui", ExceptionFormatter.format(e), e);
		}

		SubMonitor sub = SubMonitor.convert(monitor, members.length);
		List<IStatus> statuses = new ArrayList<IStatus>(members.length);
		int severity = IStatus.OK;

		for (IResource resource : members) {
			IStatus status = loadResource(resource, add, sub.newChild(1));

			// IStatus severities rise OK < INFO < WARNING < ERROR < CANCEL, so a cancelled child
			// outranks a failed one.
			if (status.getSeverity() > severity) {
				severity = status.getSeverity();
			}

			statuses.add(status);
		}

		IStatus[] array = statuses.toArray(new IStatus[statuses.size()]);
		String message;

		switch (severity) {
		case IStatus.OK:
			message = String.format("%s loaded successfully", container.getName());
			break;

		case IStatus.INFO:
			message = String.format("%s loaded with messages", container.getName());
			break;

		case IStatus.WARNING:
			message = String.format("%s loaded with warnings", container.getName());
			break;

		case IStatus.CANCEL:
			message = String.format("%s cancelled", container.getName());
			break;

		default:
			message = String.format("%s failed to load", container.getName());
			break;
		}

		return new MultiStatus("com.ralletix.ui", severity, array, message, null);
	}

	private static String statusMessage(IContainer container, int severity) {
		switch (severity) {
		case IStatus.OK:
			return String.format("%s loaded successfully", container.getName());

		case IStatus.INFO:
			return String.format("%s loaded with messages", container.getName());

		case IStatus.WARNING:
			return String.format("%s loaded with warnings", container.getName());

		case IStatus.CANCEL:
			return String.format("%s cancelled", container.getName());

		default:
			return String.format("%s failed to load", container.getName());
		}
	}

	private IStatus loadResource(IResource resource, boolean add, IProgressMonitor monitor) {
		SubMonitor sub = SubMonitor.convert(monitor, 1);

		if (resource instanceof IContainer) {
			return loadContainer((IContainer) resource, add, sub);
		}
		else if (resource instanceof IFile) {
			return loadFile((IFile) resource, add, sub);
		}
		else {
			sub.done();
			return Status.OK_STATUS;
		}
	}

	/**
	 * Synchronized with the manager's other synchronized methods. With add true, a router file is
	 * relocated if needed, loaded into its existing Router or a new one, stored by file and
	 * announced to listeners. With add false, a known router is removed. Non-router files and
	 * unknown removals return OK, any exception becomes a logged ERROR status, and the monitor is
	 * completed in every case.
	 */
	private synchronized IStatus loadFile(IFile file, boolean add, SubMonitor monitor) {
		try {
			// A removed file no longer exists, so the content-type test cannot match it; it is
			// recognised only through the file map.
			if (isRouterFile(file)) {
				IFile routerFile = prepareFileForRouter(file);

				// The move was deferred; the resulting delta loads the moved file.
				if (routerFile == null) {
					return Status.OK_STATUS;
				}
				
				if (add) {
					// Reusing the existing Router when a file changes keeps the same object in the
					// id index and in what listeners already hold.
					Router router = routersByFile.get(routerFile);

					if (router == null) {
						router = new Router(this, routerFile);
					}

					Router.loadInto(routerFile, router);

					routersByFile.put(routerFile, router);
					notifyRouterAdded(router);
				}
				else { // remove router
					Router router = routersByFile.get(routerFile);

					if (router != null) {
						removeRouter(routerFile, router);
					}
				}
			}

			return Status.OK_STATUS;
		}
		catch (Exception e) {
			LogUtil.logError(logger, e);
			return new Status(Status.ERROR, "com.ralletix.ui", ExceptionFormatter.format(e), e);
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Rejects the call when the file already has a router or when another router already holds the
	 * id; otherwise it builds the router, sets its id and type, and stores it by file.
	 */
	public Router createRouter(IFile file, String routerId, String routerType) {
		Router existing = routersByFile.get(file);

		if (existing != null) {
			throw new RouterException(RouterProblem.DUPLICATE_ROUTER_FILE, file, existing.getRouterId());
		}

		Set<Router> set = routersById.get(routerId);

		if (set != null && !set.isEmpty()) {
			Router old  = set.iterator().next();
			throw new RouterException(RouterProblem.EXISTING_ROUTER_ID, routerId, old.getRouterFile());
		}

		Router router = new Router(this, file);
		router.setRouterId(routerId);
		router.setDeviceType(routerType);

		routersByFile.put(file, router);

		return router;
	}

	public Router createDetachedRouter(String routerId) {
		return new Router(routerId);
	}

	/**
	 * The id entry is dropped before the file entry, and listeners are then told through
	 * onRouterFileChanged.
	 */
	private synchronized void removeRouter(IFile resource, Router router) {
		removeRouterId(router.getRouterId(), router);
		routersByFile.remove(resource);
		notifyRouterRemoved(resource, router);
	}

	/**
	 * A null or empty id is skipped, since updateRouterId indexes only non-empty ids. The router's
	 * own duplicate-id message is cleared. An emptied set is removed from the map, and when one
	 * router is left, its duplicate message is cleared too. A router missing from the set is only
	 * logged.
	 */
	private void removeRouterId(String oldId, Router router) {
		if (Strings.isNotEmpty(oldId)) {
			router.removeDeviceMessage(RouterMessage.DUPLICATE_ROUTER_ID);

			Set<Router> set = routersById.get(oldId);
			boolean removed = (set != null && set.remove(router));

			if (!removed) {
				String emsg = String.format("Router %s not found for router id \"%s\"", router, oldId);
				RalletixUi.log(logger, LogLevel.WARN, emsg);
			}

			if (set == null) {
				return;
			}

			if (set.isEmpty()) {
				routersById.remove(oldId);
			}
			else if (set.size() == 1) {
				Router other = set.iterator().next();
				other.removeDeviceMessage(RouterMessage.DUPLICATE_ROUTER_ID);
			}
		}
	}

	/**
	 * An unknown id raises IllegalArgumentException, and a shared id raises RouterException
	 * listing the workspace-relative paths of every holder.
	 */
	public synchronized Router getRouterById(String routerId) {
		Set<Router> set = routersById.get(routerId);

		if (set == null || set.isEmpty()) {
			throw new IllegalArgumentException(String.format("No router found in workspace with router-id %s", routerId));
		}

		if (set.size() > 1) { // duplicate router id
			String routerFiles = describeRouters(set);
			throw new RouterException(RouterProblem.DUPLICATE_ROUTER_ID, routerId, routerFiles);
		}

		Router router = set.iterator().next();
		return router;
	}

	private static String describeRouters(Collection<Router> coll) {
		List<String> list = new ArrayList<String>(coll.size());

		for (Router router : coll) {
			list.add(router.getRouterResource().getFullPath().makeRelative().toString());
		}

		String s = Strings.join(list, null, ", ", null, null, null);
		return s;
	}

	/**
	 * Never returns null: a missing entry raises IllegalStateException, and the message notes when
	 * the file does not exist.
	 */
	public synchronized Router getRouterForFile(IFile file) {
		Router router = routersByFile.get(file);

		if (router == null) {
			if (file.exists()) {
				throw new IllegalStateException(String.format("Router management not found in workspace for file %s", file));
			}
			else {
				throw new IllegalStateException(String.format("Router management not found in workspace for file %s - file doesn't exist", file));
			}
		}

		return router;
	}

	public Router getRouterForResource(IResource resource) {
		IFile file = RouterFileUtils.toRouterFile(resource);
		Router router = getRouterForFile(file);

		return router;
	}

	/**
	 * The path is a file-system location resolved through getFile; a location with no workspace
	 * file raises IllegalStateException.
	 */
	public Router getRouterForPath(IPath path) {
		IFile file = getFile(path);

		if (file == null) {
			throw new IllegalStateException(String.format("No file found in workspace for %s", path.toString()));
		}

		Router router = getRouterForFile(file);
		return router;
	}

	/**
	 * Takes the router's previous id and reads its current one as the new id. internalUpdateActive
	 * is raised for the duration so resourceChanged ignores events that arrive meanwhile, and it
	 * is cleared in finally. A non-empty new id is added to its set.
	 */
	final synchronized void updateRouterId(Router router, String oldId) {
		synchronized (stateLock) {
			this.internalUpdateActive = true;
		}

		try {
			String newId = router.getRouterId();
			
			// A null oldId removes nothing. An unchanged id is also left alone, and the add below
			// then returns false, so no duplicate message is sent again.
			if (oldId != null && !oldId.equals(newId)) {
				String fmsg = "Router id {} changing to {} for router {}";
				logger.info(fmsg, oldId, newId, router.getRouterResource());
				
				removeRouterId(oldId, router);
			}

			if (Strings.isNotEmpty(newId)) {
				Set<Router> set = routersById.get(newId);

				if (set == null) {
					set = new LinkedHashSet<Router>(1);
					routersById.put(newId, set);
				}

				boolean added = set.add(router);

				// E.g. routers A and B both set to id r1: adding B makes the set size 2, so A and
				// B each get the message naming both paths; adding a third router C sends the
				// message to all three.
				if (added && set.size() > 1) {
					String routerFiles = describeRouters(set);
					DeviceMessage dm = RouterMessage.DUPLICATE_ROUTER_ID.getDeviceMessage(newId, routerFiles);

					for (Router r : set) {
						r.addDeviceMessage(dm);
					}
				}
			}
		}
		finally {
			synchronized (stateLock) {
				this.internalUpdateActive = false;
			}
		}
	}

	/**
	 * Events that arrive while updateRouterId runs are dropped, not deferred. Otherwise
	 * resourceChangeActive stays raised for the whole visit and is cleared in finally, even when
	 * visiting fails.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		synchronized (stateLock) {
			if (internalUpdateActive) {
				return;
			}

			this.resourceChangeActive = true;
		}

		try {
			IResourceDelta delta = event.getDelta();

			if (delta != null) {
				try {
					delta.accept(this, IContainer.INCLUDE_HIDDEN);
				}
				catch (CoreException e) {
					RalletixUi.log(logger, LogLevel.ERROR, e);
				}
			}
		}
		finally {
			synchronized (stateLock) {
				this.resourceChangeActive = false;
			}
		}
	}

	/**
	 * Returns an indication if Router-Management is busy with workspace changes 
	 *  and consequential updates. While delta's are being processed the returned
	 *  value will be <code>true</code>. 
	 * @return <code>true</code> while the workspace is being updated.
	 */
	public boolean isBusy() {
		// Also reports busy while the workspace tree is locked, which covers any resource-change
		// notification, not just this manager's own.
		synchronized (stateLock) {
			return (resourceChangeActive || ResourcesPlugin.getWorkspace().isTreeLocked());
		}
	}

	/**
	 * A catch-up job is started only when none is pending. Because the queue is a set, a router
	 * queued twice before the job runs is synced once.
	 */
	final void scheduleMarkerUpdate(Router router) {
		synchronized (stateLock) {
			pendingMarkerUpdates.add(router);

			if (markerJob == null) {
				this.markerJob = new MarkerCatchUpJob(this, "Device Markers catch up");
				markerJob.schedule();
			}
		}
	}

	private void updateMarkers() {
		synchronized (stateLock) {
			for (Iterator<Router> iterator = pendingMarkerUpdates.iterator(); iterator.hasNext();) {
				Router router = iterator.next();
				router.syncMarkers();
				iterator.remove();
			}
		}
	}

	/**
	 * An ADDED resource, including a whole folder, is loaded recursively through loadResource, so
	 * the visitor stops descending there. For CHANGED and REMOVED, only files are handled and
	 * containers are descended into, so a removed folder reaches its removed files through its
	 * child deltas. Non-OK statuses go to the plugin log.
	 */
	public boolean visit(IResourceDelta delta) {
		boolean recurse = true;
		IStatus status = null;

		if ((delta.getKind() & IResourceDelta.ADDED) != 0) {
			status = loadResource((IResource) delta.getResource(), true, null);
			recurse = false;
		}
		else if ((delta.getKind() & IResourceDelta.CHANGED) != 0) {
			if (delta.getResource() instanceof IFile) {
				status = loadResource((IResource) delta.getResource(), true, null);
				recurse = false;
			}
		}
		else if ((delta.getKind() & IResourceDelta.REMOVED) != 0) {
			if (delta.getResource() instanceof IFile) {
				status = loadResource((IResource) delta.getResource(), false, null);
				recurse = false;
			}
		}

		if (status != null && !status.isOK()) {
			RalletixUi.getDefault().getLog().log(status);
		}

		return recurse;
	}

	public void addListener(RouterFileBinder listener) {
		listeners.add(listener);
	}

	public void removeListener(RouterFileBinder listener) {
		listeners.remove(listener);
	}

	private void notifyRouterAdded(Router router) {
		for (RouterFileBinder listener : listeners) {
			listener.onRouterChanged(router);
		}
	}

	private void notifyRouterRemoved(IFile resource, Router router) {
		for (RouterFileBinder listener : listeners) {
			listener.onRouterFileChanged(resource, router);
		}
	}

	/*
	 * Moves a router file that is not yet inside a router folder into a new
	 * hidden folder named after the file, as ".router" file of that folder.
	 */
	private static IFile prepareFileForRouter(IFile file) throws CoreException {
		IContainer parent = file.getParent();

		// Already inside a folder named "*.router": that folder is only made hidden and the file
		// stays where it is.
		if (parent.getType() == IResource.FOLDER && isRouterFolder((IFolder) parent)) {
			if (parent.exists() && !parent.isHidden()) {
				parent.setHidden(true);
			}

			return file;
		}

		// The tree cannot be changed during change notification, so the move runs in a job.
		if (file.getWorkspace().isTreeLocked()) {
			// The job re-enters this method outside change notification, where the tree is no
			// longer locked and the move can proceed.
			new WorkspaceJob("Prepare router file") {
				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
					prepareFileForRouter(file);
					return Status.OK_STATUS;
				}
			}.schedule();
			return null;
		}

		SubMonitor sub = SubMonitor.convert(null, 3);

		// The file is first renamed to a temporary sibling so that a folder with the file's own
		// name can take its place; e.g. p/x.router becomes p/x.router.move_temp, the hidden folder
		// p/x.router is created, and the file ends up as p/x.router/.router.
		IPath subPath = parent.getFullPath().append(file.getName() + ".move_temp");
		file.move(subPath, IResource.NONE, sub.newChild(1));
		IFile tempFile = file.getWorkspace().getRoot().getFile(subPath);

		IFolder folder = parent.getFolder(new Path(file.getName()));
		folder.create(IResource.HIDDEN, true, sub.newChild(1));

		IPath filePath = folder.getFullPath().append(".router");
		tempFile.move(filePath, IResource.NONE, sub.newChild(1));

		return file.getWorkspace().getRoot().getFile(filePath);
	}

	/**
	 * A folder counts as a router folder by its name alone, matched against "*.router".
	 */
	public static boolean isRouterFolder(IFolder folder) {
		return WildcardMatcher.matches("*.router", folder.getName());
	}

	/**
	 * A file already in the shared manager's map counts even when it no longer exists, which is
	 * how removals are recognised. Otherwise an existing file counts when its project's
	 * content-type matcher, judging by the file name only, finds a type that is a kind of
	 * ROUTER_CONTENT_TYPE.
	 */
	public static boolean isRouterFile(IFile file) throws CoreException {
		synchronized(INSTANCE_LOCK) {
			if (instance != null && instance.routersByFile.containsKey(file)) {
				return true;
			}
		}

		if (file.exists()) {
			IProject project = file.getProject();
			IContentTypeMatcher matcher = project.getContentTypeMatcher();
			IContentType contentType = matcher.findContentTypeFor(file.getName());

			if (contentType != null && contentType.isKindOf(UiConstants.ROUTER_CONTENT_TYPE)) {
				return true;
			}
		}

		return false;
	}

	public static boolean isRouterResource(IResource resource) throws CoreException {
		if (resource.getType() == IResource.FILE) {
			return isRouterFile((IFile) resource);
		}
		else if (resource.getType() == IResource.FOLDER) {
			return isRouterFolder((IFolder) resource);
		}

		return false;
	}

	/**
	 * The location is first tried as a plain workspace file and then as a linked location; no
	 * match gives null, and more than one match raises IllegalStateException.
	 */
	private static IFile getFile(IPath path) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IFile file = root.getFileForLocation(path);

		if (file == null) {
			IFile[] files = root.findFilesForLocationURI(path.makeAbsolute().toFile().toURI());

			if (files == null || files.length == 0) {
				return null;
			}
			else if (files.length != 1) {
				throw new IllegalStateException(String.format("More than one linked file found in workspace for %s\n- %s", path.toString(), Arrays.toString(files)));
			}

			file = files[0];
		}

		return file;
	}

	public static boolean isRouterPath(IPath path) throws CoreException {
		IFile file = getFile(path);

		if (file != null && isRouterFile(file)) {
			return true;
		}

		return false;
	}

	public static final boolean isInitialized() {
		synchronized(INSTANCE_LOCK) {
			return instance != null;
		}
	}

	/**
	 * Discovery runs without forking and cannot be cancelled while INSTANCE_LOCK is held, so
	 * concurrent callers wait for the one scan. A failure inside the scan is rethrown unchecked.
	 */
	public static final RouterManager getOrDiscoverInstance() {
		synchronized(INSTANCE_LOCK) {
			try {
				if (instance == null) {
					IRunnableWithProgress runnable = new WorkspaceDiscoveryTask();

					PlatformUI.getWorkbench().getProgressService().run(false, false, runnable);
				}
			}
			catch (InvocationTargetException e) {
				throw new RuntimeException(e.getTargetException());
			}
			catch (InterruptedException e) {
				String msg = "Discovering routers in workspace should not be cancellable";
				throw new IllegalStateException(msg, e);
			}

			return instance;
		}
	}

	/**
	 * Builds the instance with the caller's monitor instead of the workbench progress service; a
	 * later call returns the existing instance.
	 */
	public static final RouterManager createInstance(IProgressMonitor monitor) {
		synchronized(INSTANCE_LOCK) {
			if (instance == null) {
				instance = new RouterManager(monitor);
			}

			return instance;
		}
	}

}
