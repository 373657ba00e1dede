package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckable;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A checkable wrapper around a tree viewer that propagates the check mark of
 * an item to its children when the item is checked or expanded.
 */
public class ContainerCheckedTreeViewerWrapper implements ICheckable {

	/**
	 * Constructs a wrapper around the given tree viewer.
	 * 
	 * @param treeViewer the tree viewer to wrap
	 */
	public ContainerCheckedTreeViewerWrapper(final TreeViewer treeViewer) {
		super();
		if (treeViewer == null) {
			throw new NullPointerException(this.getClass().getSimpleName()

					+ ": missing treeViewer"

			);
		}
		this.treeViewer = treeViewer;
		// Listeners are attached here, once per wrapper; building two wrappers on one tree would
		// propagate and notify twice.
		init();
	}

	/**
	 * Initializes this viewer wrapper.
	 */
	private void init() {
		/*
		 * Initialize the selection listener.
		 */
		new OpenStrategy(treeViewer.getTree())

		.addSelectionListener(new CheckSelectionListener(this));
		/*
		 * Initialize the expand listener.
		 */
		treeViewer.getTree().addTreeListener(new TreeExpandListener(this));

	}

	/**
	 * Propagates the check mark of the given item to its children and notifies
	 * the check state listeners.
	 */
	final void onItemChecked(TreeItem item) {
		// Children are updated before listeners hear of the change, so a listener sees the subtree
		// already consistent.
		propagateToChildren(item);
		fireCheckStateChanged(item);
	}

	/**
	 * Propagates the check mark to the given children of the given item, unless
	 * the item is not to be realized (not checked or grayed).
	 * 
	 * @param item the item whose children are propagated
	 */
	void propagateIfChecked(TreeItem item) {
		// Grayed items are skipped because their children differ on purpose and must not be
		// overwritten on expand.
		if (item.getChecked() && !item.getGrayed()) {
			propagateToChildren(item);
		}
	}

	/**
	 * Propagates the check mark to the given children of the given item.
	 * 
	 * @param item the item whose children are propagated
	 */
	final void propagateToChildren(TreeItem item) {

		final boolean isSubTreeChecked = item.getChecked();

		for (final TreeItem child : item.getItems()) {

			// Recurses only into children that change or are grayed, so an already matching
			// subtree is left untouched and the walk stays short.
			if (child.getChecked() != isSubTreeChecked || child.getGrayed()) {

				child.setChecked(isSubTreeChecked);
				propagateToChildren(child);

			}
		}

	}

	@Override
	public void addCheckStateListener(final ICheckStateListener listener) {
		checkStateListeners.add(listener);
	}

	@Override
	public void removeCheckStateListener(ICheckStateListener listener) {
		checkStateListeners.remove(listener);
	}

	/**
	 * Notifies check state listeners of the operation that just occurred.
	 * 
	 * @param item the item whose state recently changed
	 */
	private void fireCheckStateChanged(final TreeItem item) {

		// The event carries the item's data and its state after propagation; only the clicked item
		// is reported, not its descendants.
		final CheckStateChangedEvent event = new CheckStateChangedEvent(this,
				item.getData(), item.getChecked());

		for (final ICheckStateListener listener : checkStateListeners)
			SafeRunnable.run(new CheckNotifyRunnable(this, listener, event));

	}

	public Object[] getCheckedElements() {

		List<Object> checked = new ArrayList<Object>();

		collectChecked(checked, treeViewer.getTree().getItems());

		return checked.toArray();
	}

	/**
	 * Recursively inspects the given items and their descendants and collects
	 * all checked ones into the given list.
	 * 
	 * @param checked the collector of checked data items
	 * @param items the checked items to inspect
	 */
	private void collectChecked(List<Object> checked, TreeItem[] items) {
		// Items without data are skipped together with all their descendants, not only themselves.
		if (items == null)
			return;

		for (TreeItem item : items) {
			if (item.getData() == null)
				continue;

			if (item.getChecked())
				checked.add(item.getData());

			collectChecked(checked, item.getItems());
		}

	}

	@Override
	public boolean getChecked(Object element) {
		// Lookup by element is not supported; use setPathChecked, setAllChecked or
		// getCheckedElements instead.
		throw new UnsupportedOperationException(
				"ContainerCheckedTreeViewerWrapper.getChecked()");
	}

	@Override
	public boolean setChecked(Object element, boolean state) {
		throw new UnsupportedOperationException(
				"ContainerCheckedTreeViewerWrapper.setChecked()");
	}

	public boolean setPathChecked(TreePath path, boolean state,
			boolean autoExpand) {
		// Expanding first creates the tree items along the path; without it, unrealized children
		// are not found and the call returns false.
		if (autoExpand)
			treeViewer.expandToLevel(path, 0);

		return setCheckedAlongPath(path, 0, treeViewer.getTree().getItems(),
				state, autoExpand);
	}

	/**
	 * Sets the check state of all elements in the viewer to the given value.
	 * 
	 * @param state the new check state
	 */
	public void setAllChecked(boolean state) {
		TreeItem[] children = treeViewer.getTree().getItems();

		for (TreeItem child : children) {
			// Each top-level item is notified separately, so listeners get one event per root,
			// none for descendants.
			child.setChecked(state);
			/*
			 * Propagate to the children and notify the listeners.
			 */
			onItemChecked(child);
		}
	}

	/**
	 * Sets the checked state of the element in the given path.
	 * 
	 * @param path the ending path
	 * @param index the path's current offset
	 * @param state the new check state
	 * @param autoExpand if elements should be expanded as needed
	 */
	private boolean setCheckedAlongPath(TreePath path, final int index,
			TreeItem[] objects, boolean state, boolean autoExpand) {

		int current = index;

		// Walks one path segment per tree level; a null segment before the last one ends in the
		// exception below.
		outer: for (Object found = null; (found = path.getSegment(current)) != null;) {

			for (TreeItem item : objects) {

				if (found.equals(item.getData())) {
					// Only the last segment is checked and reported; the state is not propagated
					// to its children here.
					if (current == path.getSegmentCount() - 1) {
						item.setChecked(state);

						fireCheckStateChanged(item);
						return true;
					}
					objects = item.getItems();
					++current;
					continue outer;
				}

			}
			// No item at this level matches the segment, so the path is not in the tree.
			return false;
		}
		throw new NullPointerException(String

		.format(

				"Missing item in path at index %d", current));

	}

	/**
	 * The viewer to handle here.
	 */
	private TreeViewer treeViewer;

	/**
	 * The registered list of check state change listeners.
	 */
	private final List<ICheckStateListener> checkStateListeners = new ArrayList<ICheckStateListener>();

}
