/*
 * Implements every IPartListener2 callback as an empty method, so a subclass registered with a
 * part service overrides only the events it handles.
 */
package com.ralletix.ui;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Adapter allowing subclasses to implement only those listener methods that they need.
 *
 * @see IPartListener2
 */
public class PartListenerAdapter implements IPartListener2 {

    /** Create instance. */
    public PartListenerAdapter() {}

    /**
     * Each callback here does nothing, so an override does not need to call super.
     */
    @Override
    public void partActivated(IWorkbenchPartReference partRef) {}

    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef) {}

    @Override
    public void partClosed(IWorkbenchPartReference partRef) {}

    @Override
    public void partDeactivated(IWorkbenchPartReference partRef) {}

    @Override
    public void partOpened(IWorkbenchPartReference partRef) {}

    @Override
    public void partHidden(IWorkbenchPartReference partRef) {}

    @Override
    public void partVisible(IWorkbenchPartReference partRef) {}

    @Override
    public void partInputChanged(IWorkbenchPartReference partRef) {}
}
