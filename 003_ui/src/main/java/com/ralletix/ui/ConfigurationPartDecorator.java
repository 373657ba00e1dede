package com.ralletix.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurableDocument;
import com.ralletix.core.ConfigurationLocation;
import com.ralletix.core.LogLevel;
import com.ralletix.core.Severity;

/**
 * Configuration part decorator. This is applied to the outline tree.
 */
public class ConfigurationPartDecorator extends BaseLabelProvider implements ConfigurableDocument,
        ILightweightLabelDecorator {

    /**
     * The logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(ConfigurationPartDecorator.class.getName());

    /**
     * Decorate the specified configuration part. This is only applied to
     * elements that are instances of {@link OutlineNode}.
     *
     * @param element
     *            The element to decorate.
     * @param decoration
     *            The decoration to apply.
     */
    @Override
    public void decorate(Object element, IDecoration decoration) {
        // Failures are logged, never thrown, so a single faulty part cannot stop the outline from
        // being decorated.
        try {
            ConfigElement part;
            Severity severity;
            ImageDescriptor descriptor;

            if (!(element instanceof OutlineNode)) {
                return;
            }

            part = ((OutlineNode) element).getPart();
            // A null descriptor, for example for a severity with no image, leaves the element
            // undecorated.
            severity = part.getSeverity();
            descriptor = Severities.getSeverityImageDescriptor(severity);
            if (descriptor != null) {
                decoration.addOverlay(descriptor);
            }

            // Add a change listener to the part, but only if anyone is
            // listening to this decorator.

            if (getListeners().length <= 0) {
                return;
            }

            // Registration happens on each decorate call while a viewer listens; partChanged
            // removes it again once nobody listens.
            part.getDocumentModel().addListener(this);

        } catch (Exception e) {
            RalletixUi.log(logger, LogLevel.ERROR,
                    String.format("Failed to decorate configuration part %s", element), e); //$NON-NLS-1$
        }
    }

    /**
     * @see ConfigurableDocument#onPartAdded(ConfigElement)
     */
    @Override
    public void onPartAdded(ConfigElement part) {
        // Ignore
    }

    /**
     * @see ConfigurableDocument#onPartRemoved(ConfigElement)
     */
    @Override
    public void onPartRemoved(ConfigElement part) {
        // Ignore
    }

    /**
     * @see ConfigurableDocument#onChildAdded(ConfigElement,
     *      ConfigurationLocation)
     */
    @Override
    public void onChildAdded(ConfigElement part, ConfigurationLocation location) {
        // Ignore
    }

    /**
     * @see ConfigurableDocument#onChildRemoved(ConfigElement,
     *      ConfigurationLocation)
     */
    @Override
    public void onChildRemoved(ConfigElement part, ConfigurationLocation location) {
        // Ignore
    }

    /**
     * @see ConfigurableDocument#onPartUpdated(ConfigElement)
     */
    @Override
    public void onPartUpdated(ConfigElement part) {
        // Only part changes refresh labels; every other document callback is ignored, because the
        // overlay depends solely on the part's severity.
        if (getListeners().length > 0) {
            fireLabelProviderChanged(new LabelProviderChangedEvent(this, part));
        } else {
            // Unhooking here stops a part from keeping this decorator alive after every viewer has
            // gone.
            part.getDocumentModel().removeListener(this);
        }
    }

    /**
     * @see ConfigurableDocument#onDetached(ConfigSection)
     */
    @Override
    public void onDetached(ConfigSection section) {
        // Ignore
    }

    /**
     * @see ConfigurableDocument#onPartsReset()
     */
    @Override
    public void onPartsReset() {
        // Ignore
    }
}
