/*
 * Action binding for the commit history navigator whose default double-click toggles the expanded
 * state of the first selected element. It keeps its own typed reference to the CommonViewer to
 * reach the tree expansion methods.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.ICommonViewerSite;

public class CommitNavigatorActionGroup extends NavigatorViewerBinding {
		
	private final CommonViewer viewer2;
	
	public CommitNavigatorActionGroup(CommonViewer viewer, ICommonViewerSite site, IActionBars actionBars){
		super(viewer, viewer.getNavigatorContentService(), site, actionBars);
		this.viewer2 = viewer;
	}
	
	@Override
	protected void handleDoubleClickDefault(DoubleClickEvent event) {
		IStructuredSelection ssel = (IStructuredSelection) event.getSelection();
		Object elp = ssel.getFirstElement();
		// Only expandable elements toggle; double-clicking a leaf commit leaves the tree
		// unchanged.
		if (viewer2.isExpandable(elp)) {
			viewer2.setExpandedState(elp, !viewer2.getExpandedState(elp));
		}
	}
}
