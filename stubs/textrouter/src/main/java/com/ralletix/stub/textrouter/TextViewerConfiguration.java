/*
 * Stand-in for a device plug-in's viewer configuration: the project's colouring and quick fixes.
 */
package com.ralletix.stub.textrouter;

import java.util.Collection;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;

import com.ralletix.core.CommandQuery;
import com.ralletix.ui.ConfigurationViewerConfiguration;
import com.ralletix.ui.MarkerFixGenerator;

/**
 * Colours a text router's configuration with the project's highlighter, and offers the fix of a
 * repeated statement besides the project's fixes.
 */
class TextViewerConfiguration extends ConfigurationViewerConfiguration {

	TextViewerConfiguration(IPreferenceStore preferenceStore) {
		super(preferenceStore);
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		TextHighlighter highlighter = new TextHighlighter();
		reconciler.setDamager(highlighter, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(highlighter, IDocument.DEFAULT_CONTENT_TYPE);
		return reconciler;
	}

	@Override
	public Collection<MarkerFixGenerator> createHyperlinkDetectors() {
		Collection<MarkerFixGenerator> generators = super.createHyperlinkDetectors();
		generators.add(new RepeatFixes());
		return generators;
	}

	@Override
	protected CommandQuery createCommandSink() {
		throw new UnsupportedOperationException();
	}
}
