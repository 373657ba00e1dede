/*
 * Builds an Eclipse DiffNode tree from the callbacks of a configuration diff visitor. Each
 * callback calls createNode, which descends the two cursors to build parent nodes before child
 * nodes. Each node is stored on its section as an annotation keyed by this class name, so later
 * callbacks for items under the same parent reuse that parent node. The outermost pair becomes the
 * root returned by getRoot. releaseItems removes the annotations, and an annotation already
 * present on a document model makes the constructor refuse that document.
 */
package com.ralletix.ui;

import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of {@link com.ralletix.core.DiffVisitor} which builds a {@link DiffNode} tree.
 *
 */
public class DiffBuilder<P extends com.ralletix.core.ConfigSection> implements com.ralletix.core.DiffVisitor<P> {

	/**
	 * Serves both as the logger name and as the annotation key shared by getNodeOf, attachNode and
	 * detachNode.
	 */
	private static final String className = DiffBuilder.class.getName();
	private static final Logger logger = LoggerFactory.getLogger(className);

	private ConfigurationDocument leftDocument;
	private ConfigurationDocument rightDocument;
	/**
	 * Stays null until the first callback reaches the outermost cursor level in createNode.
	 */
	private DiffNode diffRoot;

	public DiffBuilder(ConfigurationDocument leftDoc, ConfigurationDocument rightDoc) {
		if(leftDoc == null) throw new NullPointerException(this.getClass().getSimpleName() + ": missing leftDocument");
		this.leftDocument = leftDoc;
		if(rightDoc == null) throw new NullPointerException(this.getClass().getSimpleName() + ": missing rightDocument");
		this.rightDocument = rightDoc;
		// A node annotation already on either document model marks it as part of another active
		// comparison, so the constructor fails before touching either document.
		if(getNodeOf(leftDoc.getDocumentModel()) != null) {
			throw new UnsupportedOperationException("Another comparison is already active on this document");
		}
		if(getNodeOf(rightDoc.getDocumentModel()) != null) {
			throw new UnsupportedOperationException("Another comparison is already active on this document");
		}
		// Runs only after both checks pass, so a rejected builder never adds range categories.
		leftDoc.addRangeCategory();
		rightDoc.addRangeCategory();
	}

	public DiffNode getRoot() {
		return diffRoot;
	}

	@Override
	public void onLeftOnly(com.ralletix.core.ConfigCursor<? extends P> leftLoc, P left, com.ralletix.core.ConfigCursor<? extends P> rightLoc) {
		// The left cursor's item must be non-null here because logging dereferences it.
		logger.debug("Left side only {}", leftLoc.getItem().describe());
		DiffNode created = createNode(leftLoc, rightLoc);
		// A left-only item is shown as an addition; a right-only item below is shown as a
		// deletion.
		created.setKind(Differencer.ADDITION);
	}

	@Override
	public void onRightOnly(com.ralletix.core.ConfigCursor<? extends P> leftLoc, com.ralletix.core.ConfigCursor<? extends P> rightLoc, P right) {
		logger.debug("Right side only {}", rightLoc.getItem().describe());
		DiffNode created = createNode(leftLoc, rightLoc);
		created.setKind(Differencer.DELETION);
	}

	public void markChanged(com.ralletix.core.ConfigCursor<? extends P> leftLoc, com.ralletix.core.ConfigCursor<? extends P> rightLoc) {
		DiffNode created = createNode(leftLoc, rightLoc);
		created.setKind(Differencer.CHANGE);
	}

	@Override
	public void markPairChanged(com.ralletix.core.ConfigCursor<? extends P> leftLoc, P left, com.ralletix.core.ConfigCursor<? extends P> rightLoc, P right) {
		DiffNode created = createNode(leftLoc, rightLoc);
		created.setKind(Differencer.CHANGE);
	}

	@Override
	public boolean markContentChanged(com.ralletix.core.ConfigCursor<? extends P> leftLoc, P left, com.ralletix.core.ConfigCursor<? extends P> rightLoc,
										P right) {
		DiffNode created = createNode(leftLoc, rightLoc);
		created.setKind(Differencer.CHANGE);
		// Always answers false to the visitor after recording the change.
		return false;
	}

	public void skipPair(com.ralletix.core.ConfigCursor<? extends P> leftLoc, com.ralletix.core.ConfigCursor<? extends P> rightLoc) {
		// No operation for builder
	}

	@Override
	public void onMismatch(com.ralletix.core.ConfigCursor<? extends P> leftLoc, P left, com.ralletix.core.ConfigCursor<? extends P> rightLoc, P right) {
		// No operation for builder
	}

	@Override
	public void releaseItems(P left, P right) {
		// Either side may be null; detachNode ignores nulls.
		detachNode(left);
		detachNode(right);
	}

	/**
	 * Finds or creates the {@link DiffNode} for the current items of both cursors, creating the parent nodes first
	 * by descending the cursors.  The outermost pair becomes the root node.
	 *
	 * @param leftLoc
	 *            The left cursor
	 * @param rightLoc
	 *            The right cursor
	 * @return The node shared by both items
	 */
	private DiffNode createNode(com.ralletix.core.ConfigCursor<? extends P> leftLoc, com.ralletix.core.ConfigCursor<? extends P> rightLoc) {
		com.ralletix.core.ConfigSection left = leftLoc.getItem();
		com.ralletix.core.ConfigSection right = rightLoc.getItem();
		DiffNode result;
		// A node already on the left item means this pair or its subtree was built earlier, so
		// that node is returned unchanged.
		DiffNode leftNode = getNodeOf(left);
		if(leftNode != null) {
			if(right != null) {
				DiffNode otherNode = getNodeOf(right);
				// Both items of a pair must carry the same node; a different node, or none, on the
				// right item is inconsistent.
				if(otherNode != leftNode) {
					throw new IllegalStateException(String.format(
						"Mismatched DiffNodes.  Left node %s has %s, right node %s has %s",
						left.describe(),
						leftNode.getName(),
						right.describe(),
						otherNode != null ? otherNode.getName() : null));
				}
			}
			return leftNode;
		}
		DiffNode rightNode = getNodeOf(right);
		// If the left item has no node but the right item has one, the two trees have diverged.
		if(left != null && rightNode != null) {
			throw new IllegalStateException(String.format(
				"Mismatched DiffNodes.  Left node %s has none, right node %s has %s",
				left.describe(),
				right.describe(),
				rightNode.getName()));
		}

		// A cursor with no next level is at the outermost pair, which becomes the root. Both
		// cursors must reach that level at the same call.
		if(!leftLoc.hasNext()) {
			if(rightLoc.hasNext()) {
				throw new IllegalStateException(String.format(
					"Mismatched compare, left side = \"%s\", right side = \"%s\"",
					left,
					right));
			}
			DiffElementNode leftElementNode = DiffElementNode.create(leftDocument, left);
			DiffElementNode rightElementNode = DiffElementNode.create(rightDocument, right);
			// A null item gives an element node over an empty region at the document start.
			this.diffRoot = new ItemDiffNode(leftElementNode, rightElementNode);
			attachNode(left, diffRoot);
			attachNode(right, diffRoot);
			result = diffRoot;
		} else {
			if(!rightLoc.hasNext()) {
				throw new IllegalStateException(String.format(
					"Mismatched compare, left side = \"%s\", right side = \"%s\"",
					left,
					right));
			}
			com.ralletix.core.ConfigCursor<? extends P> leftChild = leftLoc.descend();
			com.ralletix.core.ConfigCursor<? extends P> rightChild = rightLoc.descend();
			
			// Recursion builds or finds the parent pair first. For a pair three levels deep, the
			// first call recurses twice and creates the root, then creates one node for each level
			// as it returns. A later sibling stops at the parent it shares, because that parent is
			// already annotated.
			DiffNode parentNode = createNode(leftChild, rightChild);
			DiffElementNode leftElementNode = null;
			DiffElementNode rightElementNode = null;
			if(left != null) {
				// Child element nodes hang under the parent's element nodes, so their document
				// regions nest the same way the sections do.
				leftElementNode = ((DiffElementNode)parentNode.getLeft()).addHandleChild(left);
			}
			if(right != null) {
				rightElementNode = ((DiffElementNode)parentNode.getRight()).addHandleChild(right);
			}
			// Created as NO_CHANGE; the calling callback sets the real kind afterwards, and
			// intermediate parents keep NO_CHANGE.
			ItemDiffNode myNode = new ItemDiffNode(parentNode, Differencer.NO_CHANGE, null, leftElementNode, rightElementNode);
			attachNode(left, myNode);
			attachNode(right, myNode);
			result = myNode;
		}
		return result;
	}

	private static DiffNode getNodeOf(com.ralletix.core.ConfigElement elt) {
		// Every element passed here is cast to AnnotatableElement.
		return elt == null ? null : (DiffNode)((com.ralletix.core.AnnotatableElement)elt).getAnnotation(className, true);
	}

	private static void attachNode(com.ralletix.core.ConfigElement elt, DiffNode node) {
		if(elt != null) {
			((com.ralletix.core.AnnotatableElement)elt).setAnnotation(className, node);
		}
	}

	private static void detachNode(com.ralletix.core.ConfigElement elt) {
		if(elt != null) {
			((com.ralletix.core.AnnotatableElement)elt).removeAnnotation(className);
		}
	}

}
