package com.ralletix.ui;

import org.eclipse.core.resources.IFile;

/**
 * Callback for changes to the file behind a router and to the router itself.
 */
public interface RouterFileBinder {
    /**
     * Called when the router file changes for the router.
     * 
     * @param resourceFile
     *            the router file
     * @param routerInfo
     *            the router instance
     */
    void onRouterFileChanged(IFile resourceFile, Router routerInfo);

    /**
     * Called when the router changes.
     * 
     * @param newRouter
     *            the router
     */
    void onRouterChanged(Router newRouter);

}
