package com.ralletix.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Anything adaptable that can point to a router's backing file.
 */
public interface RouterResource extends IAdaptable {
    
    /**
     * Gets the underlying router file.
     * 
     * @return the router file
     */
    IFile getRouterFile();
}
