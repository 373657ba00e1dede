package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ElementComparator;
import com.ralletix.core.LocatableDocumentModel;

/**
 * Provides a mapping for the set of match nodes by their containing file.
 *
 */
class MatchIndex {

	/**
	 * Keys are ordered by the part comparator, which also decides which file nodes count as the
	 * same file.
	 */
	private static final Comparator<PartAdapter> KEY_COMPARATOR =
		new PartComparator(new ElementComparator());

	private NavigableMap<PartAdapter, FileMatchNode> matchesByKey =
		new TreeMap<PartAdapter, FileMatchNode>(KEY_COMPARATOR);

	/**
	 * Returns the new file node when the file was first seen, otherwise the result of appending
	 * the leaf to the path.
	 */
	final synchronized Object addMatch(ConfigSearchEditMatch match) {
		Object result = null;
		ConfigElement matchPart = match.getPart();
		LocatableDocumentModel model = matchPart.getDocumentModel();
		FileMatchNode node = new FileMatchNode(model);
		// A fresh node is built only as a lookup key; the stored node is reused when one exists.
		FileMatchNode current = matchesByKey.get(node);
		if (current == null) {
			matchesByKey.put(node, node);
			result = node;
		} else {
			node = current;
		}

		List<ConfigElement> path =
			new ArrayList<ConfigElement>(match.getPart().getPath());

		// Drop the document root, which is represented by the file node
		path.remove(0);

		// Append the matched part as the leaf of the path
		Boolean added = path.add(match.getPart());

		node.addMatch(match, path);

		// A new file node is reported in preference to the leaf result, so callers can refresh at
		// file level.
		return result != null ? result : added;
	}

	/**
	 * Returns the file node when it was removed from the index, or the node reported by the tree,
	 * or null if the file is not indexed.
	 */
	final synchronized Object removeMatch(ConfigSearchEditMatch match) {
		Object result = null;
		FileMatchNode node = new FileMatchNode(match.getPart().getDocumentModel());
		node = matchesByKey.get(node);

		if (null != node) {
			List<ConfigElement> path =
				new ArrayList<ConfigElement>(match.getPart().getPath());

			// Build the same path as addMatch(): drop the root and append the leaf
			path.remove(0);
			path.add(match.getPart());

			result = node.removeMatch(match, path);
			if (result == node) {
				// file node has no children left, so remove it from the index
				matchesByKey.remove(node);
				result = node;
			}
		}

		return result;
	}

	@SuppressWarnings("unused")
	private synchronized void removeAll() {
		matchesByKey.clear();
	}
	
	final synchronized Collection<PartAdapter> getMatchKeys() {
		// This returns the live key view, so it reflects later changes and is not guarded by this
		// lock once returned.
		return matchesByKey.keySet();
	}
	
	/**
	 * Finds the first file node that matches or is <i>later</i> than the specified file.
	 * 
	 */
	final PartAdapter ceilingMatch(LocatableDocumentModel file) {
		// Ordering is by the key comparator; null is returned when every indexed file sorts before
		// the given one.
		return matchesByKey.ceilingKey(new FileMatchNode(file));
	}
	
	final Collection<MatchNode> getNodes(PartAdapter node) {
		Collection<MatchNode> nodes;
		FileMatchNode fileNode = matchesByKey.get(node);
		if (null != fileNode) {
			nodes = fileNode.getChildren();
		} else {
			nodes = Collections.emptySet();
		}
		return nodes;
	}
	
	final void clear() {
		matchesByKey.clear();
	}
	
}
