/*
 * Handles drag and drop in the router navigator by delegating to the standard
 * ResourceDropAdapterAssistant. Before each delegate call it replaces the LocalSelectionTransfer
 * selection with a list of plain resources. Routers are mapped to their router resources and
 * adaptables are adapted to IResource. The original selection is restored in a finally block. A
 * copy drop of exactly one resource runs a DuplicateAction instead of the delegate.
 */
package com.ralletix.ui;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonDropAdapterAssistant;
import org.eclipse.ui.navigator.resources.ResourceDropAdapterAssistant;

public class RouterDropAssistant extends CommonDropAdapterAssistant {

	/**
	 * Shared empty result for selections that are not structured.
	 */
	private static final IResource[] EMPTY_RESOURCES = new IResource[0];

    /**
     * The delegate is initialised in doInit with this assistant's content service before it
     * handles any drop.
     */
    private final ResourceDropAdapterAssistant dropAssistant = new ResourceDropAdapterAssistant();

	@Override
	protected void doInit() {
		super.doInit();
		
		dropAssistant.init(getContentService());
	}

	@Override
	public IStatus handleDrop(CommonDropAdapter aDropAdapter,
			DropTargetEvent aDropTargetEvent, Object aTarget) {

		final TransferData aTransferType = aDropAdapter.getCurrentTransfer();

		if (LocalSelectionTransfer.getTransfer().isSupportedType(
				aTransferType)) {
			
		    // Saved so that the finally block can restore it, whichever path returns.
		    final ISelection originalSelection = LocalSelectionTransfer
					.getTransfer().getSelection();
		    
			try {
				final IResource[] resources = getSelectedResources();
				
				// copying a single router duplicates it instead of a plain resource copy
                if (aDropAdapter.getCurrentOperation() == DND.DROP_COPY
				        && resources.length == 1) {
				    final IWorkbenchWindow window = RalletixUi.getActiveWorkbenchWindow();
                    final DuplicateAction duplicate = new DuplicateAction(window);
                    
                    // The action receives the original selection, which still holds Router
                    // objects, not the converted resources.
                    duplicate.selectionChanged((IStructuredSelection) originalSelection);
                    
                    if (aTarget instanceof IContainer) {
                        duplicate.setContainer((IContainer) aTarget);
                    }
                    
                    duplicate.run();
                    
                    // Returning null after the duplicate means no status is reported for this
                    // drop.
                    return null;
                }
				
				LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(
						resources));
				
				// The delegate reads the swapped selection, so it sees only resources.
				return dropAssistant.handleDrop(aDropAdapter, aDropTargetEvent, aTarget);
			} finally {
				LocalSelectionTransfer.getTransfer().setSelection(
						originalSelection);
			}
		}

		// Transfers other than local selections are not handled here and get a null status.
		return null;
	}

	@Override
	public IStatus validateDrop(Object target, int operation,
			TransferData transferType) {
		if (LocalSelectionTransfer.getTransfer().isSupportedType(
				transferType)) {

			final ISelection originalSelection = LocalSelectionTransfer
					.getTransfer().getSelection();

			try {
				final IResource[] resources = getSelectedResources();
				
				LocalSelectionTransfer.getTransfer().setSelection(
						new StructuredSelection(resources));

				IStatus status = dropAssistant.validateDrop(target, operation, transferType);
				
				// Only an OK result from the delegate is narrowed further: a copy is refused
				// unless exactly one resource is selected, which matches the duplicate path in
				// handleDrop. For example, copying two routers, or a selection with no resources,
				// gives an ERROR status.
				if (status != null && status.isOK() &&
				        operation == DND.DROP_COPY &&
				        resources.length != 1) {
				    status = new Status(IStatus.ERROR, "com.ralletix.ui", "Can only duplicate one router at a time");
				}
				
				return status;
			} finally {
				LocalSelectionTransfer.getTransfer().setSelection(
						originalSelection);
			}
		}

		return null;
	}

	private IResource[] getSelectedResources() {

		final ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
		
		if (selection instanceof IStructuredSelection) {
			final IStructuredSelection structured = (IStructuredSelection) selection;
			final ArrayList<IResource> resources = new ArrayList<IResource>();
			
			// Elements that are neither routers, resources nor adaptable to IResource are skipped,
			// so the array can be shorter than the selection.
			for (Object selected : structured.toArray()) {
				if (selected instanceof Router) {
					resources.add(((Router) selected).getRouterResource());
				} else if (selected instanceof IResource) {
					resources.add((IResource) selected);
				} else if (selected instanceof IAdaptable) {
					final IAdaptable adaptable = (IAdaptable) selected;
					final IResource resource = (IResource) adaptable.getAdapter(IResource.class);
					if (resource != null) {
						resources.add(resource);
					}
				}
			}
			
			return resources.toArray(new IResource[resources.size()]);
		}
		
		return EMPTY_RESOURCES;
	}

	private static IResource[] toResources(IStructuredSelection structured) {
		final ArrayList<IResource> resources = new ArrayList<IResource>();
		
		for (Object selected : structured.toArray()) {
			if (selected instanceof Router) {
				resources.add(((Router) selected).getRouterResource());
			} else if (selected instanceof IResource) {
				resources.add((IResource) selected);
			} else if (selected instanceof IAdaptable) {
				final IAdaptable adaptable = (IAdaptable) selected;
				final IResource resource = (IResource) adaptable.getAdapter(IResource.class);
				if (resource != null) {
					resources.add(resource);
				}
			}
		}
		
		return resources.toArray(new IResource[resources.size()]);
	}
	
}
