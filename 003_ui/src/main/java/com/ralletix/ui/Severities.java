/*
 * Converts between the core Severity enum, marker severities, IStatus severities and LogLevel, and
 * picks images for them. Some mappings are lossy: INFO and NONE both become marker INFO, CANCEL
 * becomes ERROR, and unknown marker values become INFO. A round trip therefore does not always
 * return the input.
 */
package com.ralletix.ui;

import com.ralletix.core.LogLevel;
import com.ralletix.core.Severity;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class Severities {
	/**
	 * Resolved when the class loads, so the first use of Severities needs a running workbench.
	 */
	private static final ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
	
	public static int toMarkerSeverity(Severity s) {
		// A null severity throws NullPointerException from the switch; the default branch catches
		// any constant not listed.
		switch(s) {
		case ERROR:
			return IMarker.SEVERITY_ERROR;
		case WARNING:
			return IMarker.SEVERITY_WARNING;
		case INFO:
		case NONE:
			return IMarker.SEVERITY_INFO;
		default:
			throw new IllegalStateException(String.format(
					"Unexpected ValidationStatus - %s", s));
			
		}
	}

	/**
	 * Unlike the marker mapping, NONE maps to OK here, not INFO.
	 */
	public static int toStatusSeverity(Severity s) {
		switch(s) {
		case ERROR:
			return IStatus.ERROR;
		case WARNING:
			return IStatus.WARNING;
		case INFO:
			return IStatus.INFO;
		case NONE:
			return IStatus.OK;
		default:
			throw new IllegalStateException(String.format(
					"Unexpected ValidationStatus - %s", s));
			
		}
	}
	
	/**
	 * Relies on LogLevel declaration order rising with severity. Example: WARN fails the ERROR
	 * check and passes the WARN check, giving WARNING. A null level, or any level below INFO,
	 * gives OK.
	 */
	public static int toStatusSeverityFromLevel(LogLevel l) {
        if (l != null) {
            if (l.compareTo(LogLevel.ERROR) >= 0)
                return IStatus.ERROR;
            if (l.compareTo(LogLevel.WARN) >= 0)
                return IStatus.WARNING;
            if (l.compareTo(LogLevel.INFO) >= 0)
                return IStatus.INFO;
        }
        return IStatus.OK;
	}

	public static Severity getMarkerStatus(IMarker marker) {
		if (marker == null)
			throw new IllegalArgumentException("Severities.getValidationStatus(): missing marker");
		// A marker without a severity attribute is read as INFO.
		int severity = marker.getAttribute(IMarker.SEVERITY, 
				IMarker.SEVERITY_INFO);
		return fromMarkerSeverity(severity);
	}
	
	public static Severity fromMarkerSeverity(int severity) {
		Severity markerStatus;
		switch(severity) {
		case IMarker.SEVERITY_ERROR:
			markerStatus = Severity.ERROR;
			break;
		case IMarker.SEVERITY_WARNING:
			markerStatus = Severity.WARNING;
			break;
		case IMarker.SEVERITY_INFO:
		// Unknown values fall into INFO instead of throwing, unlike the status conversion below.
		default:
			markerStatus = Severity.INFO;
		}
		return markerStatus;

	}

	public static Severity fromStatus(IStatus status) {
		if (status == null)
			throw new IllegalArgumentException("Severities.getValidationStatus(): missing status");
		return fromStatusSeverity(status.getSeverity());
	}	
	
	/**
	 * IStatus severities OK=0, INFO=1, WARNING=2, ERROR=4 and CANCEL=8 are mapped one by one.
	 * CANCEL counts as an error, and any other value throws.
	 */
	private static Severity fromStatusSeverity(int statusSeverity) {
		Severity severity;
		switch(statusSeverity) {
		case IStatus.OK:
			severity = Severity.NONE;
			break;
		case IStatus.INFO:
			severity = Severity.INFO;
			break;
		case IStatus.WARNING:
			severity = Severity.WARNING;
			break;
		case IStatus.ERROR:
		case IStatus.CANCEL:
			severity = Severity.ERROR;
			break;
		default:
			throw new IllegalStateException(String.format(
					"Unexpected IStatus severity - %s", statusSeverity));
		}
		return severity;
	}

	/**
	 * Only ERROR and WARNING have descriptors, taken from the plug-in image registry; every other
	 * severity gives null.
	 */
	public static ImageDescriptor getSeverityImageDescriptor(
			Severity status) {
		if (status == Severity.ERROR)
			return RalletixUi.getDefault().getImageRegistry()
					.getDescriptor("ERROR_CO");
		else if (status == Severity.WARNING)
			return RalletixUi.getDefault().getImageRegistry()
					.getDescriptor("WARNING_CO");
		else
			return null;
	}
	
	/**
	 * Unlike the descriptor method, every other severity, NONE included, gets the info icon.
	 */
	public static Image getSeverityImage(
			Severity status) {
		if (status == Severity.ERROR)
			return sharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
		else if (status == Severity.WARNING)
			return sharedImages.getImage(ISharedImages.IMG_OBJS_WARN_TSK);
		else
			return sharedImages.getImage(ISharedImages.IMG_OBJS_INFO_TSK);
	}

	public static Image getStatusImage(IStatus status) {
		// A null or OK status gives no image, and a non-OK status never maps to NONE.
		if (status != null && !status.isOK())
			return getSeverityImage(fromStatus(status));
		return null;
	}

	public static Image getStatusImageFromSeverity(int severity) {
		// Example: WARNING (2) is above OK (0), so it maps to the warning icon. OK gives null, and
		// a value that is not an IStatus constant throws.
		if (severity > IStatus.OK)
			return getSeverityImage(fromStatusSeverity(severity));
		return null;
	}
}
