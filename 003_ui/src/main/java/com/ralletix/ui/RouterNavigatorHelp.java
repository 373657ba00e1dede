/*
 * Provides the commit-results tree and F1 help for the navigator viewer. getChildren builds the
 * tree level by level: the workspace root gives the current SaveRouters confirms, each outcome
 * gives its validation items or job statuses, and each file item gives its validation items. The
 * provider listens to SaveRouters for new results and to each shown outcome for property changes,
 * and refreshes the viewer in both cases. After a results refresh, ResultsRefreshTask re-registers
 * the help listener on the current viewer asynchronously on the UI thread.
 */
package com.ralletix.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.navigator.CommonViewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RouterNavigatorHelp extends WorkbenchContentProvider implements
		CommitConfirmObserver, PropertyChangeListener, HelpListener {
    private final static Logger logger = LoggerFactory.getLogger(RouterNavigatorHelp.class.getName());
    
	private static final IFile[] EMPTY_FILES = new IFile[0];

	/**
	 * Package-visible so that ResultsRefreshTask can reach it; null until the first inputChanged.
	 */
	Viewer viewer;
	
	private IWorkspaceRoot workspaceRoot;
	
	/**
	 * The SaveRouters whose outcomes currently carry this object as a property listener.
	 */
	private SaveRouters currentResults;
	
	@Override
	public void inputChanged(Viewer aViewer, Object oldInput, Object newInput) {
		// The listener is removed from the old viewer before the field is replaced, so it does not
		// stay on a viewer this provider no longer serves.
		unregisterHelpListener();
		
		super.inputChanged(aViewer, oldInput, newInput);

		viewer = aViewer;
		
		registerHelpListener(aViewer);
		
		if (newInput instanceof IWorkspaceRoot) {
			workspaceRoot = (IWorkspaceRoot) newInput;
			
			// Only a workspace-root input subscribes to SaveRouters; the subscription is removed
			// in dispose.
			SaveRouters.addListener(this);
		}
	}

    @Override
    public Object[] getChildren(Object parentElement) {

        SaveRouters routerStatuses = null;

        if (parentElement instanceof IWorkspaceRoot) {
            routerStatuses = SaveRouters.getCurrent();
        }
        
        if (parentElement instanceof SaveRouters) {
            routerStatuses = (SaveRouters) parentElement;
        }

        Object[] results;
        if (routerStatuses != null) {
            final List<CommitJobOutcome> currentOutstanding = routerStatuses.getConfirms();
            
            // Each fetch of the top level moves the outcome listeners to the results just
            // returned.
            attachListeners(routerStatuses);
            
            final List<CommitJobOutcome> list = currentOutstanding;
            results = list.toArray(new CommitJobOutcome[list.size()]);
        } else if (parentElement instanceof CommitJobOutcome) {
            final CommitJobOutcome factorSetOutcome = (CommitJobOutcome) parentElement;
            
            // Validation results take precedence: when an outcome has any, its children are the
            // wrapped file items, and its job statuses are not shown.
            if (factorSetOutcome.getValidationResults() != null &&
                    factorSetOutcome.getValidationResults().length != 0) {
                return FileValidationItem.wrapResults(factorSetOutcome);
            }
            
            results = factorSetOutcome.getCommitJobStatuses();
        } else if (parentElement instanceof FileValidationItem) {
            final FileValidationItem validationItem = (FileValidationItem) parentElement;

            results = validationItem.getValidationItems();
        } else {
            // Any other parent, such as a single status, has no children.
            return EMPTY_FILES;
        }
        return results;
    }

    private void attachListeners(SaveRouters latestOutstanding) {
        // Detaching first stops the outcomes of the previous results from notifying this provider.
        detachListeners();
        
        currentResults = latestOutstanding;
        
        if (currentResults != null) {
            final List<CommitJobOutcome> confirms = currentResults.getConfirms();
            for (CommitJobOutcome factorSetOutcome : confirms) {
                factorSetOutcome.addPropertyChangeListener(this);
            }
        }
        
    }

    private void detachListeners() {
        if (currentResults != null) {
            final List<CommitJobOutcome> confirms = currentResults.getConfirms();
            for (CommitJobOutcome factorSetOutcome : confirms) {
                factorSetOutcome.removePropertyChangeListener(this);
            }
        }
    }

    @Override
    public void helpRequested(HelpEvent e) {
        // Help opens only for a structured selection; any other selection does nothing.
        if (viewer.getSelection() instanceof IStructuredSelection) {
            HelpAction.openSelectionHelp((IStructuredSelection) viewer.getSelection());
        }
    }

    void registerHelpListener(final Viewer navigator) {
        // Only a CommonViewer gets the listener, while unregisterHelpListener removes it from any
        // viewer.
        if (navigator instanceof CommonViewer) {
            navigator.addHelpListener(this);
        }
    }

    final void unregisterHelpListener() {
        if (viewer != null) {
            viewer.removeHelpListener(this);
        }
    }
	
	@Override
	public void dispose() {
        // Teardown runs in three steps: the outcome listeners, then the help listener, then the
        // SaveRouters subscription.
        detachListeners();
	    
		unregisterHelpListener();
		
		SaveRouters.removeListener(this);
		
		super.dispose();
	}
	
	@Override
	public void onOutstandingChanged(SaveRouters results) {
        
	    logger.debug("saveResults({})", results.getFiles());
	    
		try {
			final Control control = viewer.getControl();
			if ((control == null) || control.isDisposed()) {
				return;
			}

			if (workspaceRoot != null) {
			    final IWorkspaceRoot target = workspaceRoot;

			    // The whole tree is refreshed from the workspace root, since a new result set
			    // replaces the top level.
			    ConfigurationPartContentProvider.refreshViewer(viewer, target);
			}
			
			// Posted with asyncExec, so it runs after the current UI event and re-registers help
			// on the viewer.
			control.getDisplay().asyncExec(new ResultsRefreshTask(this));
			
		} catch (Exception e) {
			// A failure is logged with the affected files and is not thrown back to the notifier.
			logger.warn(
					"Failed to handle saveResults() for {}",
					results.getFiles());
		}
	}

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof CommitJobOutcome) {
            try {
                final Control control = viewer.getControl();
                if ((control == null) || control.isDisposed()) {
                    return;
                }
    
                final CommitJobOutcome target = (CommitJobOutcome) evt.getSource();
                
                // Only the changed outcome's subtree is refreshed.
                ConfigurationPartContentProvider.refreshViewer(viewer, target);
            } catch (Exception e) {
                logger.warn(
                        "Failed to handle saveResults() for {}",
                        evt.getSource());
            }
        }
        
    }
}
