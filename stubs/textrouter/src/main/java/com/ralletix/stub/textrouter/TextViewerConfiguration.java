/*
 * Stand-in for a device plug-in's viewer configuration: the project's colouring and quick fixes,
 * and the F2 hint popup with the commands of the configuration's statements.
 */
package com.ralletix.stub.textrouter;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;

import com.ralletix.core.CommandQuery;
import com.ralletix.ui.ConfigurationDocument;
import com.ralletix.ui.ConfigurationViewerConfiguration;
import com.ralletix.ui.MarkerFixGenerator;

/**
 * Colours a text router's configuration with the project's highlighter, and offers the fix of a
 * repeated statement besides the project's fixes.
 */
class TextViewerConfiguration extends ConfigurationViewerConfiguration {

	private ISourceViewer viewer;

	private TextCommands commands;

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

	/**
	 * @return the creator of the hint popup, which the information presenter (F2) and the text
	 *         hovers use
	 */
	@Override
	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		viewer = sourceViewer;
		return parent -> new TextHintPopup(parent, sourceViewer, this);
	}

	TextCommands getCommandCatalog() {
		if (commands == null) {
			commands = new TextCommands(getConfigModel());
		}
		return commands;
	}

	/**
	 * @return the commands of the statements of the configuration in the editor
	 */
	@Override
	protected CommandQuery createCommandSink() {
		CommandQuery query = new CommandQuery(getCommandCatalog().commandsOf(
				((ConfigurationDocument) viewer.getDocument()).getDocumentModel().getChildren(), new ArrayList<>()),
				getCommandCatalog().getPinStore());
		configureCommandSink(query);
		return query;
	}
}
