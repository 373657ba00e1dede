package com.ralletix.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;
import com.ralletix.core.Severity;

/**
 * A commit job decorator. This applies decorations to a commit job outcome based
 * on its overall status.
 */
public class CommitJobDecorator extends BaseLabelProvider implements PropertyChangeListener,
        ILightweightLabelDecorator {

    /**
     * The logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(CommitJobDecorator.class);

    /**
     * Applies a decoration to a commit job based on its overall outcome. This is
     * only applied to elements that are instances of {@link CommitJobOutcome}.
     *
     * @param element
     *            The element to decorate.
     * @param decoration
     *            The decoration to apply.
     */
    @Override
    public void decorate(Object element, IDecoration decoration) {
        // Any failure while decorating is logged rather than thrown, so one bad element never
        // breaks decoration of the rest of the viewer.
        try {
            CommitJobOutcome jobOutcome;
            IStatus status;
            Severity severity;
            ImageDescriptor descriptor;

            if (!(element instanceof CommitJobOutcome)) {
                return;
            }

            jobOutcome = (CommitJobOutcome) element;
            status = jobOutcome.getOutcome();
            if (status != null) {
                // A null outcome gets no overlay, but the listener below is still added so a later
                // outcome can trigger a refresh.
                severity = Severities.fromStatus(status);
                descriptor = Severities.getSeverityImageDescriptor(severity);
                if (descriptor != null) {
                    decoration.addOverlay(descriptor);
                }
            }
            // Listening is registered once per outcome, however often it is decorated; the listener
            // is dropped again in propertyChange once no viewer listens to this decorator.
            jobOutcome.removePropertyChangeListener(this);
            jobOutcome.addPropertyChangeListener(this);

        } catch (Exception e) {
            RalletixUi.log(logger, LogLevel.ERROR,
                    String.format("Failed to decorate commit job %s", element), e); //$NON-NLS-1$
        }
    }

    /**
     * Handles a property change. This will cause the decorated element to be
     * refreshed.
     *
     * @param event
     *            The event identifying the property change.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        CommitJobOutcome source;

        if (event.getSource() instanceof CommitJobOutcome) {
            source = (CommitJobOutcome) event.getSource();
            // With no label listeners left, a refresh would reach nobody, so the outcome stops
            // notifying this decorator instead.
            if (getListeners().length > 0) {
                fireLabelProviderChanged(new LabelProviderChangedEvent(this, source));
            } else {
                source.removePropertyChangeListener(this);
            }
        }
    }
}
