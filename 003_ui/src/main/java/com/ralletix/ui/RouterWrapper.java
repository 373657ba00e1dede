/*
 * Adapts a Router to the core RouterInfo interface, forwarding name, type and properties and
 * adding lazily built directory and recently-used-value views. Router.getRouterInfo creates one
 * wrapper per router and caches it.
 */
package com.ralletix.ui;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

import com.ralletix.core.FileStore;
import com.ralletix.core.ObservableModel;
import com.ralletix.core.PropertySource;
import com.ralletix.core.RouterInfo;

/**
 * This class exposes a {@link Router} through the core {@link RouterInfo} interface.
 */
class RouterWrapper implements RouterInfo {

    /**
     * Both are built on first use and kept; directory stays null when the router resource is a
     * file rather than a folder.
     */
    private FileStore directory;
    private RecentlyUsedValues listing;

    private Router router;

    RouterWrapper(final Router router) {
        this.router = router;
    }

    public String getDeviceType() {
        return router.getDeviceType();
    }

    @Override
    public String getName() {
        return router.getName();
    }

    /**
     * Refuses temporary routers, reporting their address property since they have no file.
     */
    @Override
    public File getFile() {
        if (isTemporary()) {
            final String ipAddress = router.getLocalProperties().getProperty("address");
            throw new IllegalStateException(
                    String.format("Attempt to request file for temporary (discovery) router: %s", ipAddress));
        }
        return ResourceUtil.toRelativeFile(router.getRouterFile());
    }

    @Override
    public PropertySource getProperties() {
        return router.getLocalProperties();
    }

    @Override
    public FileStore getDirectory() {

        final IResource resource = router.getRouterResource();

        // Only a folder resource yields a store; for a file resource this returns null on every
        // call.
        if (directory == null && resource.getType() == IResource.FOLDER) {
            directory = new RouterFileStore((IFolder) resource);
        }

        return directory;

    }

    @Override
    public ObservableModel<String> listItems(final String category) {

        final ObservableModel<String> items;

        if (listing == null) {
            // router.getRouterInfo() returns the wrapper cached in the router, whose getDirectory
            // supplies the folder store, or null, to the loader.
            listing = RecentlyUsedValues.load(router.getRouterInfo().getDirectory());
        }

        items = listing.valueFor(category);

        return items;

    }

    public boolean isTemporary() {
        return router.isTemporary();
    }

    @Override
    public String toString() {
        return getName();
    }

}
