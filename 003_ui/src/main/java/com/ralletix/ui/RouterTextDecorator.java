package com.ralletix.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

/**
 * Router text decorator. This supplies the label text of files from a router
 * text provider.
 */
public class RouterTextDecorator extends BaseLabelProvider implements ILabelDecorator {

    /**
     * The logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(RouterTextDecorator.class);

    /**
     * The router text provider.
     */
    private ResourceLabelProvider textProvider = new ResourceLabelProvider();

    /**
     * Returns <code>null</code> - we don't decorate the image.
     *
     * @see ILabelDecorator#decorateImage(Image, Object)
     */
    @Override
    public Image decorateImage(Image image, Object element) {
        return null;
    }

    /**
     * Decorate text. Only files are decorated; their text is taken from the
     * router text provider.
     *
     * @see ILabelDecorator#decorateText(String, Object)
     */
    @Override
    public String decorateText(String text, Object element) {
        try {

            if (!(element instanceof IFile)) {
                // Returning null leaves the label text of non-files unchanged.
                return null;
            }

            // Label listeners are forwarded to the text provider, so that provider decides when
            // file labels refresh.
            return textProvider.getText(element);

        } catch (Exception e) {
            // On failure the original label text is kept by returning null.
            RalletixUi.log(logger, LogLevel.ERROR, String.format("Failed to decorate router %s", element), //$NON-NLS-1$
                    e);
            return null;
        }
    }

    /**
     * @see BaseLabelProvider#addListener(ILabelProviderListener)
     */
    @Override
    public void addListener(ILabelProviderListener listener) {
        textProvider.addListener(listener);
    }

    /**
     * @see BaseLabelProvider#removeListener(ILabelProviderListener)
     */
    @Override
    public void removeListener(ILabelProviderListener listener) {
        textProvider.removeListener(listener);
    }
}
