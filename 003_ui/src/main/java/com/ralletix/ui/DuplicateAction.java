/*
 * New-router action limited to exactly one selected element. Its target container is whatever was
 * last passed to setContainer.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;

public class DuplicateAction extends NewRouterAction {
	private IContainer container;
	public DuplicateAction(IWorkbenchWindow workbenchWindow) {
			// The null check runs after super, so the superclass receives the window before it is
			// checked.
			super(workbenchWindow, "&Duplicate");
			if (workbenchWindow == null) {
				throw new NullPointerException (this.getClass().getSimpleName()+": missing workbenchWindow");
			}
	}
	
	/**
	 * Exactly one element must be selected; for example, selecting two items disables duplicate.
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
		if (super.updateSelection(selection)) {
			return selection.toArray().length == 1;
		}
		return false;
	}

	/**
	 * Null until setContainer is called.
	 */
	@Override
	public IContainer getTargetContainer () {
		return container;
	}
	
	public void setContainer (IContainer container) {
		this.container = container;
	}
}
