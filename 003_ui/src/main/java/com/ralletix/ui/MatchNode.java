package com.ralletix.ui;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IAdaptable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ElementComparator;

/**
 * A node of the match tree: a part, an optional leaf match and children keyed by part; matchCount
 * counts matches at or under this node.
 */
class MatchNode implements IAdaptable {

	private static final Comparator<ConfigElement> PART_COMPARATOR =
		new ElementComparator();

	private static final Logger logger = LoggerFactory.getLogger(MatchNode.class);

	/**
	 * The model or part containing the match
	 */
	private final ConfigElement part;

	/**
	 * The match, if it was a leaf node
	 */
	private ConfigSearchEditMatch match;

	private MatchNode parent;

	/**
	 * Matching parts contained by this node
	 */
	private Map<ConfigElement, MatchNode> children;

	private int matchCount;

	MatchNode(ConfigElement part) {
		this.matchCount = 0;
		if (part == null) {
			throw new NullPointerException(getClass().getSimpleName()
				+ ": missing part");
		}
		this.part = part;
	}

	final MatchNode getParent() {
		return parent;
	}

	private void setParent(MatchNode parent) {
		this.parent = parent;
	}

	final ConfigElement getPart() {
		return part;
	}

	final ConfigSearchEditMatch getMatch() {
		return match;
	}

	final String getLabel() {
		return part.getRelativeLabel(null != parent ? parent.part : null);
	}

	final int getChildCount() {
		int count = 0;
		if (children != null) {
			count = children.size();
		}
		return count;
	}

	final int getMatchCount() {
		return matchCount;
	}

	/**
	 * The path is consumed: each step removes its first element, so callers must pass a list they
	 * can spare.
	 */
	final void addMatch(ConfigSearchEditMatch match, List<? extends ConfigElement> path) {
		MatchNode node = this;
		MatchNode current, next;

		while (true) {
			// Every node on the way down counts the match, including the node that ends up holding
			// it.
			node.matchCount++;

			if (path.isEmpty()) {
				if (null != node.match) {
					String sError = String.format("Collision in search results: %s vs %s",
						node.match, match);
					// A second match on the same part only warns when the parts are equivalent;
					// otherwise the tree is inconsistent and this throws.
					if (!match.getPart().isEquivalent(node.match.getPart())) {
						throw new IllegalStateException(sError);
					}
					logger.warn(sError);
				}
				node.match = match;

				node.reparentChildren();
				break;
			}

			// Take the next part of the path towards the match
			ConfigElement part = path.remove(0);

			// Determine if the part has been found
			current = null;
			if (null == node.children) {
				node.children = new TreeMap<ConfigElement, MatchNode>(PART_COMPARATOR);
			} else {
				current = node.children.get(part);
			}

			next = current;
			if (null == next) {
				next = new MatchNode(part);
				// Adding a second child: reparent the existing children
				if (node.children.size() == 1) {
					node.reparentChildren();
				}
				node.children.put(part, next);
			}

			// Parent links are reset on every step because collapsing may have redirected them.
			next.parent = node;
			node = next;
		}
	}

	/**
	 * @param match
	 * @param path  a mutable list of <code>ConfigElement</code>s in the
	 *   path from the current node to the part containing the match.
	 * 
	 * @return  this node if it has no children left; otherwise the result of the
	 *          descendant, or <code>null</code> if nothing was removed.
	 */
	final MatchNode removeMatch(ConfigSearchEditMatch match, List<? extends ConfigElement> path) {
		// The path is consumed as in addMatch(), and must follow the same parts or nothing is
		// removed.
		MatchNode result = null;
		if (path.isEmpty()) {
			// This node holds the match; clear it
			this.match = null;
			this.matchCount--;
		} else {
			ConfigElement part = path.remove(0);
			MatchNode child = null;
			if (null != children) {
				child = children.get(part);
			}
			if (null != child) {
				result = child.removeMatch(match, path);
				if (result == child) {
					// child has no children left; drop it unless it still holds a match
					if (child.match == null) {
						children.remove(part);
						if (children.isEmpty()) {
							children = null;
						}
					}
				}
				// The count drops only when a child was found along the path, so an unknown path
				// leaves counts unchanged.
				this.matchCount--;
			}
		}

		// Any node left without children reports itself, which lets the parent decide whether to
		// drop it.
		if (getChildCount() == 0) {
			result = this;
		}

		return result;
	}

	/**
	 * Returns the children to display, skipping chains of single nodes that
	 * hold no match of their own.
	 */
	final Collection<MatchNode> getCollapsedChildren() {
		MatchNode node = this;
		return node.collapse(null);
	}

	/**
	 * Walks down past single-child nodes without a match; passed-over nodes are skipped, and the
	 * shown children get the first shown node as parent so labels are relative to it.
	 */
	private Collection<MatchNode> collapse(MatchNode parent) {
		MatchNode node = this;
		Collection<MatchNode> children;
		MatchNode child;
		while (true) {
			if (null != parent) {
				node.parent = parent;
			}
			if (node.children == null) {
				children = Collections.emptySet();
				break;
			}
			// Skip a single child without a match that has at most one child itself
			if (node.children.size() == 1) {
				child = node.children.values().iterator().next();
				if (child.getChildCount() <= 1) {
					if (child.match == null) {
						// The first node of a skipped chain stays the parent for the rest of the
						// walk.
						parent = null != parent ? parent : node;
						node = child;
						continue;
					}
					if (null != parent) {
						child.parent = parent;
					}
				}
			}
			children = node.children.values();
			break;
		}
		return children;
	}

	@Override
	public Object getAdapter(Class adapter) {
		Object result = null;
		// A node without a match still adapts to a part wrapper so it can be opened or shown.
		if (CommitAwarePart.class.equals(adapter)) {
			if (null != this.match) {
				result = match;
			} else {
				result = new PartAdapter(part);
			}
		} else if (ConfigElement.class.equals(adapter)) {
			result = part;
		} else if (null != match) {
			result = match.getAdapter(adapter);
		}

		return result;
	}

	/**
	 * Resets parent links in the whole subtree to undo shortcuts set by collapse().
	 */
	private void reparentChildren() {
		if (children != null) {
			for (MatchNode child : children.values()) {
				child.parent = this;
				child.reparentChildren();
			}
		}
	}

	@Override
	public String toString() {
		if (null != match) {
			return String.format("%s: %d matches",
				getLabel(), match.getMatchPoints().size());
		} else {
			return getLabel();
		}
	}

}
