package com.ralletix.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

/**
 * Label decorator which adds an 'Offline' decorator to configuration documents
 * associated with offline devices.
 */
public class OfflineDecorator extends BaseLabelProvider implements ILightweightLabelDecorator {

    /**
     * The logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(OfflineDecorator.class);

    /**
     * Add an 'Offline' decorator to configuration documents associated with
     * offline devices.
     *
     * @param element
     *            A configuration document
     * @param decoration
     *            A decoration applied to the label of the configuration
     *            document
     */
    @Override
    public void decorate(Object element, IDecoration decoration) {
        ConfigurationDocument doc;

        try {
            if (element instanceof ConfigurationDocument) {
                doc = (ConfigurationDocument) element;
                // Offline documents get both an overlay and a text suffix, so the state still
                // shows if the image registry has no descriptor.
                if (!doc.isOnline()) {
                    ImageDescriptor descriptor = RalletixUi.getDefault().getImageRegistry()
                            .getDescriptor("UNLINKED_CO"); //$NON-NLS-1$
                    if (descriptor != null) {
                        decoration.addOverlay(descriptor);
                    }
                    decoration.addSuffix(" : Offline"); //$NON-NLS-1$
                    logger.trace("Offline"); //$NON-NLS-1$
                } else {
                    logger.trace("Not offline"); //$NON-NLS-1$
                }
            } else {
                logger.trace("Not ConfigurationDocument"); //$NON-NLS-1$
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, so the label is still shown without the offline
            // decoration.
            RalletixUi.log(logger, LogLevel.ERROR,
                    String.format("Failed to decorate configuration document %s", element), e); //$NON-NLS-1$
        }
    }
}
