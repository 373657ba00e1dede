/*
 * Wraps one document model as the file-level entry of the match tree, storing matches by element
 * path in a root MatchNode and counting them as they are added and removed.
 */
package com.ralletix.ui;

import java.util.Collection;
import java.util.List;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.LocatableDocumentModel;

public class FileMatchNode extends PartAdapter {

	private final MatchNode rootNode;

	private int matchCount = 0;

	FileMatchNode(LocatableDocumentModel model) {
		super(model);
		rootNode = new MatchNode(model);
	}

	final int getMatchCount() {
		return matchCount;
	}

	final Collection<MatchNode> getChildren() {
		return rootNode.getCollapsedChildren();
	}

	final void addMatch(ConfigSearchEditMatch match, List<ConfigElement> path) {
		matchCount++;
		rootNode.addMatch(match, path);
	}

	final Object removeMatch(ConfigSearchEditMatch match, List<ConfigElement> path) {
		MatchNode result = rootNode.removeMatch(match, path);
		if (null != result) {
			matchCount--;
		}
		// An empty root returns itself from removeMatch; reporting this file node instead lets the
		// index drop the whole file entry.
		if (result == rootNode) {
			return this;
		}
		return result;
	}

}
