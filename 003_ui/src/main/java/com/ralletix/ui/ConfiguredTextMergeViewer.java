package com.ralletix.ui;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Composite;

/**
 * Customized version of {@link TextMergeViewer} that configures its source viewers with a given
 * {@link SourceViewerConfiguration}.
 */
public class ConfiguredTextMergeViewer extends TextMergeViewer {

    private final SourceViewerConfiguration sourceViewerConfiguration;

    /**
     * Constructs a viewer with given <code>configuration</code> for display options.
     * 
     * @see TextMergeViewer#TextMergeViewer(Composite, CompareConfiguration)
     * @param parent associated composite
     * @param configuration compare options
     * @param viewerConfig configuration applied to the source viewers
     */
    ConfiguredTextMergeViewer(Composite parent, CompareConfiguration configuration,
        SourceViewerConfiguration viewerConfig) {
        // The superclass constructor runs before the null check, so configureTextViewer may be
        // called while sourceViewerConfiguration is still unset.
        super(parent, configuration);
        if (null == viewerConfig) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing sourceViewerConfiguration");
        }
        this.sourceViewerConfiguration = viewerConfig;
    }

    /**
     * Applies the source viewer configuration to the given viewer if it is a source viewer.
     * 
     * @see org.eclipse.compare.contentmergeviewer.TextMergeViewer#configureTextViewer(org.eclipse.jface.text.TextViewer)
     * @param textViewer window to configure
     */
    @Override
    protected void configureTextViewer(TextViewer textViewer) {
        // Plain text viewers are left as the superclass set them up; only source viewers can take
        // a SourceViewerConfiguration.
        if (textViewer instanceof ISourceViewer) {
            ((ISourceViewer) textViewer).configure(sourceViewerConfiguration);
        }
    }
}
