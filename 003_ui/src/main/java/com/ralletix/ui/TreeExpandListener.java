package com.ralletix.ui;

import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Listener for events that expand tree nodes.
 */
class TreeExpandListener implements TreeListener {

	/**
	 * Constructs the listener.
	 * 
	 * @param wrapper the wrapper to notify
	 */
	TreeExpandListener(final ContainerCheckedTreeViewerWrapper wrapper) {
		this.wrapper = wrapper;
	}

	@Override
	public void treeCollapsed(final TreeEvent event) {
		/*
		 * Disregard.
		 */
	}

	@Override
	public void treeExpanded(final TreeEvent event) {
		// Expanding can realize new children, which then take the parent's check mark.
		if (event.item instanceof TreeItem)
			wrapper.propagateIfChecked((TreeItem) event.item);
	}

	/**
	 * The viewer to handle here.
	 */
	private ContainerCheckedTreeViewerWrapper wrapper;

}
