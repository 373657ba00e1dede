package com.ralletix.ui;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationException;

/**
 * Bundles configuration information for display in a hover.
 * 
 */
public class ConfigurationInformationContext {

    private ITextViewer viewer;
    private IRegion region;
    private ConfigElement configurationPart;
    private ConfigurationDocument document;

    /**
     * Constructor accepting the target information parameters. If the provided
     * {@link ITextViewer} does not hold a {@link ConfigurationDocument}, then
     * the document and configuration part stay null.
     * 
     * @param viewer
     * @param region
     */
    public ConfigurationInformationContext(ITextViewer viewer, IRegion region) {
        this.viewer = viewer;
        this.region = region;
        // Any other document type leaves document and configurationPart null, and getSubject then
        // returns null.
        if (viewer.getDocument() instanceof ConfigurationDocument) {
            this.document = (ConfigurationDocument) viewer.getDocument();
            if (document.getDocumentModel() != null) {
                OffsetPosition offsetPosition = new OffsetPosition(document, region.getOffset());
                try {
                    this.configurationPart = document.getDocumentModel().getPartAt(offsetPosition);
                } catch (ConfigurationException e) {
                    // When parsing fails, the part carried by the exception is used, so a hover
                    // can still show something.
                    this.configurationPart = e.getConfigurationPart();
                }
            }
        }
    }

    /**
     * @return the text viewer
     */
    public ITextViewer getTextViewer() {
        return this.viewer;
    }
    /**
     * @return the region
     */
    public IRegion getRegion() {
        return this.region;
    }

    /**
     * @return the configurationPart
     */
    public ConfigElement getConfigurationPart() {
        return this.configurationPart;
    }

    /**
     * @return the document
     */
    public ConfigurationDocument getDocument() {
        return this.document;
    }
}
