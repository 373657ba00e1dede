package com.ralletix.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

import com.ralletix.core.ConfigElement;

/**
 * Selects, in the outline, the node of the configuration element at the cursor of the editor.
 */
public class SyncWithEditorAction extends Action {

	/**
	 * The editor whose cursor is followed.
	 */
	private final ConfigurationEditor editor;

	/**
	 * The outline page whose node is selected.
	 */
	private final ConfigurationOutlinePage page;

	/**
	 * The root node of the outline under which nodes are looked up; <code>null</code> while the
	 * outline has no input, which disables the action.
	 */
	private OutlineNode syncNode;

	/**
	 * @param editor
	 *            the editor whose cursor is followed
	 * @param page
	 *            the outline page whose node is selected
	 */
	public SyncWithEditorAction(ConfigurationEditor editor, ConfigurationOutlinePage page) {
		super("Sync with Editor"); //$NON-NLS-1$
		if (editor == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing editor"); //$NON-NLS-1$
		}
		if (page == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing page"); //$NON-NLS-1$
		}
		this.editor = editor;
		this.page = page;
		setToolTipText("Select the element at the editor's cursor"); //$NON-NLS-1$
		// Ties the action to the command of this id, so that command's key binding runs it.
		setActionDefinitionId("com.ralletix.ui.sync-with-editor"); //$NON-NLS-1$
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_SYNCED));
		// Stays disabled until setSyncNode gives a root.
		setEnabled(false);
	}

	/**
	 * Sets the root node under which the nodes are looked up.
	 *
	 * @param node
	 *            the root node of the outline, or <code>null</code> when the outline has no input
	 */
	public void setSyncNode(OutlineNode node) {
		this.syncNode = node;
		setEnabled(node != null);
	}

	@Override
	public void run() {
		final OutlineNode root = syncNode;
		// A disabled action can still be run directly; without a root it does nothing.
		if (root == null) {
			return;
		}
		// An element without a node of its own (such as a comment) is shown by its nearest
		// enclosing element that has one.
		OutlineNode node = null;
		// A null location, or a chain where no ancestor has a node, leaves the selection
		// unchanged.
		for (ConfigElement element = editor.getCurrentLocation(); element != null && node == null; element = element.getParent()) {
			node = root.findExactChild(element);
		}
		if (node != null) {
			page.setSelection(new StructuredSelection(node));
			final TreeViewer viewer = page.getTreeViewer();
			// Without a viewer only the selection is set; revealing needs the viewer.
			if (viewer != null) {
				viewer.reveal(node);
			}
		}
	}
}
