/*
 * Base job tied to one router, named after it, with a conflict rule keyed by the router name and a
 * logger bound to the router file's marker. Subclasses run device requests through the router's
 * device access. They report progress as one marker of the job's own type on the router file: a
 * non-empty message updates that marker, while an empty one deletes every such marker. The outcome
 * starts as cancel and changes only through setOutcome.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.slf4j.Logger;

/**
 * Eclipse specific background job to perform work related to a device.
 * <p> It has support for attaching a status marker to the underlying
 * router file.
 */
public abstract class DeviceJob extends Job {

    private final Router router;
    private com.ralletix.core.ConflictRule interest;
    private IStatus outcome = Status.CANCEL_STATUS;
    private final Logger logger;

    public DeviceJob(final Router router)  {
        // The name has to be computed inside the super call, before the null check can run; a null
        // router still fails immediately after with a NullPointerException.
        super(router != null? router.getName(): "<unknown>");
        if (router == null) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing router");
        }
        this.router = router;
        // The default conflict rule is keyed by router name; callers may replace it through
        // setInterest.
        this.interest = new com.ralletix.core.NamedConnectionInterest(router.getName());
        this.logger = new com.ralletix.core.LogContext(getClass(), MarkerUtil.fileMarker(router.getRouterFile()));
    }
    
    public Router getRouter() {
        return router;
    }

    public com.ralletix.core.ConflictRule getInterest() {
        return interest;
    }

    public void setInterest(com.ralletix.core.ConflictRule interest) {
        this.interest = interest;
    }
    
    public IStatus getOutcome() {
        // Cannot fail: the field starts as CANCEL_STATUS and setOutcome rejects null.
        Assert.isNotNull(this.outcome);
        return this.outcome;
    }
    
    protected void setOutcome(IStatus outcome) {
        if (outcome == null) {
            throw new NullPointerException(getClass().getSimpleName() + ".setOutcome(): missing outcome");
        }
        this.outcome = outcome;
    }
    
    protected <T> T execute(com.ralletix.core.ConnectionOperation<T, com.ralletix.core.CommitConfirmSource> request, IProgressMonitor monitor) {
        // Requests go through the router's own device access, not through a connection held by the
        // job.
        return getRouter().getDeviceAccess().execute(request, monitor);
    }
    
    protected void reportMessage(int severity, String message) {
        applyMarker(severity, message, null);
    }
    
    protected void reportError(int severity, Throwable rootCause) {
        com.ralletix.core.CoreErrorAdapter adapter = com.ralletix.core.ExceptionFormatter.adapt(rootCause);
        // The formatted text decides whether the marker is set or cleared; the adapter supplies
        // the marker's message attributes.
        applyMarker(severity, com.ralletix.core.ExceptionFormatter.format(rootCause), adapter);
    }
    
    private void applyMarker(int severity, String message, com.ralletix.core.CoreErrorAdapter adapter) {
        try {
            // An empty message clears the job's markers instead of writing an empty one.
            if (com.ralletix.core.Strings.isNotEmpty(message)) {
                IMarker marker = getOrCreateMarker();
                marker.setAttribute(IMarker.SEVERITY, severity);
                if (adapter != null) {
                    // With an adapter its message attributes are applied; the plain message text
                    // is written only when there is no adapter.
                    MarkerAttributes.applyMessageAttributes(marker, adapter);
                } else {
                    marker.setAttribute(IMarker.MESSAGE, message);
                }
            } else {
                clearMarkers(getRouter().getRouterFile());
            }
        } catch (CoreException e) {
            RalletixUi.log(this.logger, com.ralletix.core.LogLevel.WARN, String.format("Failed to associate current job marker with %s", getRouter().getRouterFile()), e);
        }
    }

    private IMarker getOrCreateMarker() throws CoreException {
        final IFile file = getRouter().getRouterFile();
        IMarker marker;
        final IMarker[] markers = findMarkers(file);
        // The first report creates the marker with a placeholder message, and later reports reuse
        // it.
        if (markers.length == 0) {
            marker = file.createMarker("com.ralletix.ui.device-job");
            marker.setAttribute(IMarker.MESSAGE, "Current job");
        } else {
            // Extra markers are only logged; the first one is updated and the others are left in
            // place.
            if (markers.length > 1) {
                String message = String.format("More than one current job marker for %s", getName());
                RalletixUi.log(this.logger, com.ralletix.core.LogLevel.WARN, message);
            }
            marker = markers[0];
        }
        return marker;
    }
    
    protected Logger getLogger() {
        return this.logger;
    }

    public static void clearMarkers(IFile file) throws CoreException {
        for (final IMarker marker: findMarkers(file)) {
            marker.delete();
        }
    }

    private static IMarker[] findMarkers(IFile file) throws CoreException {
        // Only markers on the file itself (depth zero) are found, including subtypes of the job
        // marker type.
        return file.findMarkers("com.ralletix.ui.device-job", true, IResource.DEPTH_ZERO);
    }

}
