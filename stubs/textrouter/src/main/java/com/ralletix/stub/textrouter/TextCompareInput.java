/*
 * Stand-in for a device plug-in's compare input: two configurations of text routers side by side.
 */
package com.ralletix.stub.textrouter;

import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.editors.text.EditorsUI;

import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConflictRule;
import com.ralletix.ui.CompareSide;
import com.ralletix.ui.ConfigurationDocument;
import com.ralletix.ui.ConfigurationDocumentProvider;
import com.ralletix.ui.ConfigurationViewerConfiguration;
import com.ralletix.ui.DiffElementNode;
import com.ralletix.ui.RalletixCompareInput;

/**
 * The comparison of two text router configurations: the text of each side, its differences found
 * by the compare editor's text merge viewer; no common ancestor.
 */
class TextCompareInput extends RalletixCompareInput {

	private final TextViewerConfiguration contentFactory = new TextViewerConfiguration(EditorsUI.getPreferenceStore());

	TextCompareInput(CompareSide left, CompareSide right) {
		super(left, right);
	}

	@Override
	protected DiffNode buildTopNode(ConfigurationDocument left, ConfigSection leftMatch, ConfigurationDocument right,
			ConfigSection rightMatch) {
		return new DiffNode(DiffElementNode.create(left, leftMatch), DiffElementNode.create(right, rightMatch));
	}

	@Override
	protected ConfigurationViewerConfiguration getContentFactory() {
		return contentFactory;
	}

	@Override
	protected ConfigurationDocumentProvider getDefaultProvider() {
		return new TextDocumentProvider();
	}

	@Override
	protected boolean hasAncestor() {
		return false;
	}

	@Override
	protected void compareContents(ConfigurationModel leftModel, ConfigurationModel rightModel, ConflictRule filterRules,
			SubMonitor sub) {
		throw new UnsupportedOperationException("A text router's comparison has no ancestor"); //$NON-NLS-1$
	}
}
