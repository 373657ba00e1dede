/*
 * Supplies a navigator tree in which the children of a container are filtered down to router
 * folders, each shown as its Router object. The first inputChanged subscribes the provider to
 * RouterManager, and dispose unsubscribes it. The router and router-file change callbacks refresh
 * the parent node of the affected router through ConfigurationPartContentProvider.refreshViewer.
 * getParent maps a Router back to the parent of its router resource.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;
import com.ralletix.core.LogUtil;

public class RouterContentProvider extends WorkbenchContentProvider
	implements RouterFileBinder {

	private static final Logger logger = LoggerFactory.getLogger(RouterContentProvider.class
			.getName());
	
	private static final Object[] NO_CHILDREN = new Object[0];

	/**
	 * Set by inputChanged; the change callbacks read it, so they depend on inputChanged having run
	 * first.
	 */
	private Viewer viewer;

	private boolean initialized = false;
	
	@Override
	public Object[] getChildren(Object element) {

		IResource[] resources = null;
		if (element instanceof IContainer) {
		    final IContainer container = (IContainer) element;

		    if (container.exists()) {
		        // A closed project is treated as empty, and its members are never requested.
		        if (container.getType() == IContainer.PROJECT
                        && !((IProject) container).isOpen()) {
		            resources = null;
		        } else {
		            try {
                        // Hidden members are included, so hidden router folders are found as well.
                        resources = container.members(IContainer.INCLUDE_HIDDEN);
                    } catch (CoreException e) {
                        RalletixUi.log(logger, LogLevel.WARN, e);
                    }
		        }
		    }
		}
		
		if (resources != null && resources.length > 0) {
		    final List<Object> list = new ArrayList<Object>(resources.length);
		    
			// Plain files, and folders that are not router folders, are dropped; a router folder's
			// .router file must also pass isRouterFile.
			for (IResource resource : resources) {
				try {
					// only router folders holding a ".router" file are shown
					if (resource instanceof IFolder) {
	                    final IFolder folder = (IFolder) resource;
	                    if (RouterManager.isRouterFolder(folder)) {
	                        final IFile file = folder.getFile(".router");
	                        if (RouterManager.isRouterFile(file)) {
	                            try {
	                                final Router router = RouterManager.getOrDiscoverInstance().getRouterForFile(file);
	                                list.add(router);
	                            } catch (IllegalStateException the) {
	                                LogUtil.logDebug(logger, the);
	                            }
	                        }
	                    }
	                }
				} catch (CoreException e) {
					LogUtil.logWarning(logger, e);
					
					// If the router check itself fails, the raw resource is shown in place of a
					// Router.
					list.add(resource);
				}
			}
			
			return list.toArray();
		}
		
		return NO_CHILDREN;
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof Router) {
		    final Router routerPart = (Router) element;
			return routerPart.getRouterResource().getParent();
		}
		
		return super.getParent(element);
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		super.inputChanged(viewer, oldInput, newInput);
		
		this.viewer = viewer;
		
		// The flag makes the RouterManager subscription happen only once, even when the input
		// changes several times, and tells dispose whether to unsubscribe.
		if ( ! initialized) {
		    RouterManager routerManager = RouterManager.getOrDiscoverInstance();
		    
		    routerManager.addListener(this);
		    
			initialized = true;
		}
	}

	@Override
	public void dispose() {
		if (initialized) {
			RouterManager.getOrDiscoverInstance().removeListener(this);
		}

		super.dispose();
	}
	
	@Override
	public void onRouterChanged(final Router router) {
		try {
			final Control control = viewer.getControl();
			// A callback that arrives after the control has been disposed does nothing.
			if ((control == null) || control.isDisposed()) {
				return;
			}

			final Object target = getParent(router);

			ConfigurationPartContentProvider.refreshViewer(viewer, target);
		} catch (Exception e) {
			LogUtil.logWarning(logger, e,
					"Failed to handle resourceChanged() for {}",
					new Object[] { router });
		}
	}

    @Override
    public void onRouterFileChanged(IFile configFile, Router router) {
      try {
            final Control control = viewer.getControl();
            if ((control == null) || control.isDisposed()) {
                return;
            }
            
            IResource routersFile = configFile;
            // For example, a change to p/r/.router refreshes p, the parent of router folder r; any
            // other file refreshes its own parent folder.
            if (".router".equalsIgnoreCase(configFile.getName())) {
                routersFile = configFile.getParent();
            }
            final Object target = routersFile.getParent();

            ConfigurationPartContentProvider.refreshViewer(viewer, target);
        } catch (Exception e) {
            LogUtil.logWarning(logger, e,
                    "Failed to handle resourceChanged() for {}",
                    new Object[] { router });
        }
    }

}
