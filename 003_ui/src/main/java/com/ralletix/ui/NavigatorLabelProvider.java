/*
 * Supplies text, images and descriptions for the elements of the commit-result tree: router
 * outcomes, commit job statuses, file validation items and single validation results. Each method
 * chooses by element type. A description puts the name of the router, looked up through
 * RouterManager from the element's router file, in front of the element's own text. The listener
 * and state methods are empty, so labels change only when the viewer refreshes.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;

import com.ralletix.core.Severity;
import com.ralletix.core.Strings;

public class NavigatorLabelProvider implements ICommonLabelProvider {
	
	@Override
	public String getText(Object element) {
		String s = null;
		
		if (element instanceof CommitJobOutcome) {
			s = ((CommitJobOutcome) element).getRouter().getName();
		} else if (element instanceof CommitJobStatus) {
			s = ((CommitJobStatus) element).getStatus().getMessage();
		} else if (element instanceof FileValidationItem) {
			s = ((FileValidationItem) element).getTooltip();
		} else if (element instanceof ValidationResultItem) {
			s = ((ValidationResultItem) element).getValidationResult().getMessage();
		}
		
		// A null router name, message or tooltip yields null instead of display text.
		if (s != null) {
		    return Strings.toDisplayText(s);
		}
		
		return null;
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof CommitJobOutcome) {
			// Every router outcome shows the same registry image, whatever its result.
			return RalletixUi.getDefault().getImageRegistry().get("ROUTER_BLUE");
		} else if (element instanceof CommitJobStatus) {
			final IStatus status = ((CommitJobStatus) element).getStatus();
			
			// The status is first mapped to a core Severity, so statuses and validation results
			// share one set of severity images.
			return Severities.getSeverityImage(Severities.fromStatus(status));
		} else if (element instanceof FileValidationItem) {
			final String imageId = ((FileValidationItem) element).getImageId();
			
			return RalletixUi.getDefault().getImageRegistry().get(imageId);
		} else if (element instanceof ValidationResultItem) {
			final Severity severity = ((ValidationResultItem) element).getValidationResult().getSeverity();
			
			return Severities.getSeverityImage(severity);
		}
		
		return null;
	}

	@Override
	public void addListener(ILabelProviderListener aListener) {
		
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false tells the viewer that no property change needs the labels to be
		// recomputed.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener aListener) {
		
	}

	@Override
	public void restoreState(IMemento aMemento) {
		
	}

	@Override
	public void saveState(IMemento aMemento) {
		
	}

	@Override
	public String getDescription(Object anElement) {
		if (anElement instanceof CommitJobStatus) {
			final CommitJobStatus resultStatus = (CommitJobStatus) anElement;
			return String.format("%s: %s", getResourceName(resultStatus), resultStatus.getStatus().getMessage());
		} else if (anElement instanceof FileValidationItem) {
			final FileValidationItem validationItem = (FileValidationItem) anElement;
			
			return String.format("%s: %s", getResourceName(validationItem), validationItem.getTooltip());
			
		} else if (anElement instanceof ValidationResultItem) {
			final ValidationResultItem validationItem = (ValidationResultItem) anElement;
			
			return String.format("%s: %s - %s", getResourceName(validationItem), validationItem.getTooltip(),
			        validationItem.getValidationResult().getMessage());
			
		}
		
		// Router outcomes and all other elements fall back to getText, so an outcome's description
		// is its router name.
		return getText(anElement);
	}

	private static String getResourceName(CommitAwarePart part) {
	    // The router is looked up again on every call, from the part's router file.
	    return RouterManager.getOrDiscoverInstance().getRouterForFile(part.getRouterFile()).getName();
	}

    @Override
    public void init(ICommonContentExtensionSite aConfig) {
        
    }
	
}
