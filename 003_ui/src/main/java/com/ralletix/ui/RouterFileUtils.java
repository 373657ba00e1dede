package com.ralletix.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for utility static methods that relate to the routerFile and the
 * RouterManager.
 */
public class RouterFileUtils {
    private static final Logger logger = LoggerFactory
            .getLogger(RouterFileUtils.class);
    /**
     * A single label provider is shared by all callers for the fallback workbench images.
     */
    private static final WorkbenchLabelProvider labelProvider = new WorkbenchLabelProvider();

    public static String getFileDisplayName(IFile file) throws CoreException {
        if (RouterManager.isRouterFile(file)) {
            return getRouterBaseName(file);
        }
        return file.getName();
    }

    /**
     * Any failure while resolving a router's image is logged as a warning, and the generic
     * workbench image is used instead.
     */
    public static Image getFileImage(IFile file) {
        try {
            if (RouterManager.isRouterFile(file)) {
                Router router = RouterManager.getOrDiscoverInstance()
                        .getRouterForFile(file);
                return RalletixUi.getDefault().getImageRegistry()
                        .get(router.getImageId());
            }
        } catch (Exception e) {
            RalletixUi.log(logger, com.ralletix.core.LogLevel.WARN, e);
        }

        return labelProvider.getImage(file);
    }

    static String getRouterBaseName(IFile file) {
        String name;
        // A file named exactly .router, in any letter case, takes its name from the parent folder.
        if (".router".equalsIgnoreCase(file.getName())) {
            name = file.getParent().getName();
        } else {
            name = file.getName();
        }
        final int dotIndex = name.lastIndexOf('.');
        // dotIndex > 0 keeps a leading-dot name whole; for example "edge.cfg" gives "edge", while
        // ".hidden" stays ".hidden".
        if (dotIndex > 0) {
            return name.substring(0, dotIndex);
        }
        return name;
    }

    /**
     * Gets the name of the router file or folder.
     * 
     * @param resource
     *            the resource that may be a Router or router folder
     * @return the name, which may differ from the file/folder name
     */
    public static String getResourceName(IResource resource) throws CoreException {
        if (resource instanceof IFile) {
            return getFileDisplayName((IFile)resource);
        }
        return resource.getName();
    }

    /**
     * Given a router's containing file or folder, returns the file that stores
     * its contents.
     * 
     * @param resource
     *            the router file itself or a folder containing a router file
     *            among its other resources.
     * @return the current routerFile, never null.
     */
    public static IFile toRouterFile(IResource resource) {
        // Only files and folders are accepted. For a folder the handle to its .router child is
        // returned, whether or not that file exists.
        if (resource.getType() == IResource.FILE) {
            return (IFile)resource;
        }
        if (resource.getType() == IResource.FOLDER) {
            IFolder folder = (IFolder)resource;
            return folder.getFile(".router");
        }
        throw new IllegalStateException(String.format(
                "Expecting an IFile or IFolder: %s", resource));
    }

    /**
     * Gets the eclipse workspace file corresponding to the given router.
     * 
     * @param router
     *            the disc-based router description
     * @return the corresponding eclipse workspace file, never null
     */
    public static IFile getResourceFile(com.ralletix.core.RouterInfo router) {
        File file = router.getFile();
        if (file == null) {
            throw new NullPointerException(RouterFileUtils.class.getSimpleName()
                    + String.format(
                            ".getFile(): missing deviceDescription.getResourceFile() - %s",
                            router.toString()));
        }
        return getWorkspaceFile(file);
    }

    /**
     * Gets the eclipse workspace file at the given resource path.
     * 
     * @param resourcePath
     *            the path of the file, relative to the workspace root
     * @return the corresponding eclipse workspace file, never null
     */
    public static IFile getResourceFile(String resourcePath) {
        return getWorkspaceFile(new File(resourcePath));
    }

    /**
     * The file path is taken as a path relative to the workspace root, not as a file-system
     * location, and is made absolute to it.
     */
    public static IFile getWorkspaceFile(final File file) {
        final IPath path = new Path(file.getPath());
        final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        final IFile workspaceFile = root.getFile(path.makeAbsolute());
        if (workspaceFile == null) {
            throw new IllegalArgumentException(String.format(
                    "Unable to locate path in workspace: %s", file.toString()));
        }
        return workspaceFile;
    }

    /**
     * Loads the router bound to the resource file of a router description.
     * 
     * @param routerInfo
     *            the router description
     * @return the router for that file
     */
    public static Router loadRouter(com.ralletix.core.RouterInfo routerInfo) {
        IFile file = getResourceFile(routerInfo);
        return RouterManager.getOrDiscoverInstance().getRouterForFile(file);
    }

    /**
     * Loads the router bound to the file at the given resource path.
     * 
     * @param resourcePath
     *            the path of the router file, relative to the workspace root
     * @return the router for that file
     */
    public static Router loadRouter(String resourcePath) {
        return RouterManager.getOrDiscoverInstance().getRouterForFile(getResourceFile(resourcePath));
    }

    /**
     * Converts a router into an Eclipse TreePath that can be used to navigate
     * to it in a tree viewer.
     * 
     * @param router
     *            the router to lookup
     * @return a path defining the containers to reach the router
     */
    public static TreePath getTreePath(Router router) {
        // Built leaf first, with each parent placed in front, so the path runs from top to bottom
        // and stops below the workspace root.
        List<Object> pathElements = new ArrayList<Object>();
        pathElements.add(router);
        IResource resource = router.getRouterResource().getParent();
        while (resource != null && resource.getType() != IResource.ROOT) {
            pathElements.add(0, resource);
            resource = resource.getParent();
        }
        return new TreePath(pathElements.toArray());
    }
}
