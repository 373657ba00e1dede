package com.ralletix.ui;

import java.util.List;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationTreeModel;

/**
 * A node of the configuration outline: one element of the document model, shown in the outline
 * page and under the configuration files of the navigator. Children are read from the model each
 * time they are asked for; two nodes of one owner are equal when they show the same element, so a
 * viewer finds its items again after a refresh.
 */
public class OutlineNode extends PartAdapter {

	/**
	 * One shared empty array serves every leaf; a zero-length array cannot be changed.
	 */
	private static final OutlineNode[] NO_NODES = new OutlineNode[0];

	private final ConfigurationPartContentProvider owner;
	private final ConfigurationTreeModel childPartSelector;
	private final OutlineNode parent;

	/**
	 * A root node.
	 *
	 * @param owner the content provider the node belongs to
	 * @param part the element shown, the model of the document for a root
	 * @param childPartSelector chooses the children shown
	 */
	public OutlineNode(ConfigurationPartContentProvider owner, ConfigElement part,
			ConfigurationTreeModel childPartSelector) {
		this(owner, part, childPartSelector, null);
	}

	private OutlineNode(ConfigurationPartContentProvider owner, ConfigElement part,
			ConfigurationTreeModel childPartSelector, OutlineNode parent) {
		super(part);
		this.owner = owner;
		this.childPartSelector = childPartSelector;
		this.parent = parent;
	}

	/**
	 * @return the content provider the node belongs to
	 */
	public ConfigurationPartContentProvider getOwner() {
		return owner;
	}

	/**
	 * @return the parent node, or null for a root
	 */
	public OutlineNode getParent() {
		return parent;
	}

	/**
	 * @return the nodes of the children shown, as the model holds them now
	 */
	public OutlineNode[] loadChildren() {
		final List<ConfigElement> children = childPartSelector.getChildren(getPart());
		if (children.isEmpty()) {
			return NO_NODES;
		}
		final OutlineNode[] nodes = new OutlineNode[children.size()];
		for (int i = 0; i < nodes.length; i++) {
			// Every call builds new nodes. Equality by element and owner lets a viewer match them
			// with the nodes it built before.
			nodes[i] = new OutlineNode(owner, children.get(i), childPartSelector, this);
		}
		return nodes;
	}

	/**
	 * @return true when the element has children to show
	 */
	public boolean hasChildren() {
		return childPartSelector.hasChildren(getPart());
	}

	/**
	 * Finds the node of the element itself (not of an element equal to it) in this node's subtree.
	 *
	 * @param element an element of the model
	 * @return the node of the element, or null when the subtree does not show it
	 */
	public OutlineNode findExactChild(ConfigElement element) {
		// Compares by identity, so an element that is only equal to this one is not found here.
		if (element == getPart()) {
			return this;
		}
		for (OutlineNode child : loadChildren()) {
			// Only one child per level is descended into, the one whose element lies on the given
			// element's parent chain.
			if (child.isAncestorOrSelf(element)) {
				return child.findExactChild(element);
			}
		}
		// Also null when the child selector leaves out an element on the path.
		return null;
	}

	private boolean isAncestorOrSelf(ConfigElement element) {
		// Walks up the parent chain until a null parent ends it at the root.
		for (ConfigElement current = element; current != null; current = current.getParent()) {
			if (current == getPart()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return a text naming the node: its file and the edit path of its element
	 */
	public String describe() {
		return String.format("%s: %s", getRouterFile(), getPart().getEditPath()); //$NON-NLS-1$
	}

	/**
	 * A node adapts to the element it shows, as a search match node does: the Declarations actions
	 * of the viewers take the selected node's element so.
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return ConfigElement.class.equals(adapter) ? adapter.cast(getPart()) : super.getAdapter(adapter);
	}

	@Override
	public int hashCode() {
		// Consistent with equals, since equal nodes share one element object. Nodes of different
		// owners may share a hash without being equal.
		return System.identityHashCode(getPart());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof OutlineNode)) {
			return false;
		}
		final OutlineNode other = (OutlineNode) obj;
		// The parent is not compared, so two nodes of one element and owner are equal wherever
		// they were built.
		return other.getPart() == getPart() && other.owner == owner;
	}

	@Override
	public String toString() {
		return "OutlineNode [" + getPart().getEditPath() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
