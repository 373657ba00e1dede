/*
 * Diff node whose name combines the labels of its two section-backed element nodes.
 */
package com.ralletix.ui;

import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;

/**
 * A {@link DiffNode} over two {@link DiffElementNode}s.  The name of the node is composed of the labels of the
 * left and right sides.
 *
 */
public class ItemDiffNode extends DiffNode {

	/**
	 * The right side is typed ITypedElement here, but getRightNode casts it to DiffElementNode.
	 */
	public ItemDiffNode(IDiffContainer parent, int kind, DiffElementNode ancestor, DiffElementNode left,
						ITypedElement right) {
		super(parent, kind, ancestor, left, right);
	}

	public ItemDiffNode(DiffElementNode left, DiffElementNode right) {
		super(left, right);
	}

	public DiffElementNode getLeftNode() {
		return (DiffElementNode)super.getLeft();
	}

	public DiffElementNode getRightNode() {
		return (DiffElementNode)super.getRight();
	}

	public String getName() {
		String leftName = null;
		String rightName = null;
		if(getLeftNode() != null && getLeftNode().getHandle() != null) {
			leftName = getLeftNode().getName();
		}
		if(getRightNode() != null && getRightNode().getHandle() != null) {
			rightName = getRightNode().getName();
		}
		// If either side has no section handle, the name inherited from DiffNode is used instead.
		if(leftName == null || rightName == null) return super.getName();
		String baseName;
		// Different labels give, for example, "eth0 / eth1", while equal labels appear once as
		// "eth0".
		if(!leftName.equals(rightName)) {
			baseName = String.format("%s / %s", leftName, rightName);
		} else {
			baseName = leftName;
		}
		// A non-null difference description is trimmed and placed before the name with one space
		// between them.
		String diffPrefix = getLeftNode().getHandle().describeDifference(getRightNode().getHandle());
		if(diffPrefix != null) {
			baseName = diffPrefix.trim() + " " + baseName;
		}
		return baseName;
	}

	public ITypedElement getLeft() {
		return getLeftNode();
	}

	public ITypedElement getRight() {
		return getRightNode();
	}
}
