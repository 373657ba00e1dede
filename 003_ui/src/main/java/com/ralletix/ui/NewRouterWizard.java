package com.ralletix.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard adding a router to the workspace: a {@link RouterDiscoveryPage} for the address and
 * credentials (optionally discovering the remaining details from the router), then a
 * {@link RouterDetailsPage} for the details and the file to create. Started on a selected router,
 * it duplicates that router.
 */
public class NewRouterWizard extends Wizard implements INewWizard {

	/** Name of the router the wizard builds until its file is created. */
	private static final String NEW_ROUTER_NAME = "New Router"; //$NON-NLS-1$

	/** The router the pages fill in; not bound to a file. */
	private final Router router = new Router(NEW_ROUTER_NAME);

	/** The folder in which the router file is created, or <code>null</code>. */
	private IContainer targetContainer;

	/** Whether the wizard copies a selected router. */
	private boolean duplicate = false;

	private RouterDiscoveryPage discoveryPage;

	private RouterDetailsPage detailsPage;

	/**
	 * Creates the wizard.
	 */
	public NewRouterWizard() {
		setWindowTitle("New Router"); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
		setHelpAvailable(true);
	}

	/**
	 * Takes the target folder from the selected resource; a selected router is copied into the
	 * wizard's router and its folder becomes the target.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		Object selected = selection == null ? null : selection.getFirstElement();
		if (selected instanceof Router) {
			Router source = (Router) selected;
			router.copyFrom(source);
			duplicate = true;
			if (source.getRouterFile() != null) {
				targetContainer = source.getRouterFile().getParent();
			}
		} else if (selected instanceof IContainer) {
			targetContainer = (IContainer) selected;
		} else if (selected instanceof IResource) {
			targetContainer = ((IResource) selected).getParent();
		}
	}

	@Override
	public void addPages() {
		discoveryPage = new RouterDiscoveryPage("discovery"); //$NON-NLS-1$
		discoveryPage.setEditMode(duplicate);
		addPage(discoveryPage);
		detailsPage = new RouterDetailsPage("details"); //$NON-NLS-1$
		addPage(detailsPage);
	}

	/**
	 * @return the router the pages fill in
	 */
	public Router getRouter() {
		return router;
	}

	/**
	 * @return the folder in which the router file is created, or <code>null</code>
	 */
	public IContainer getTargetContainer() {
		return targetContainer;
	}

	/**
	 * @param container
	 *            the folder in which the router file is created
	 */
	public void setTargetContainer(IContainer container) {
		this.targetContainer = container;
	}

	/**
	 * Tells the details page whether it only confirms discovered details (auto discovery on) or
	 * has the user enter them.
	 *
	 * @param discovered
	 *            whether the details come from auto discovery
	 */
	void setDetailsVisible(boolean discovered) {
		if (detailsPage != null && detailsPage.getControl() != null) {
			detailsPage.setConfirmMode(discovered);
		}
	}

	/**
	 * Keeps what was entered on the details page in the router when the user goes back to the
	 * discovery page.
	 */
	void navigateBackToDetails() {
		// The dialog creates every page's control at once, hidden; the details page is still
		// visible only while the user goes back from it.
		if (detailsPage != null && detailsPage.getControl() != null && detailsPage.getControl().getVisible()) {
			detailsPage.backPressed();
		}
	}

	/**
	 * The wizard may finish from the discovery page when auto discovery is selected, which then
	 * runs before the file is created.
	 */
	@Override
	public boolean canFinish() {
		if (getContainer() != null && getContainer().getCurrentPage() == discoveryPage) {
			return discoveryPage.canFinish() && discoveryPage.isPageComplete();
		}
		return super.canFinish();
	}

	@Override
	public boolean performFinish() {
		if (getContainer().getCurrentPage() == discoveryPage) {
			// Finishing on the discovery page runs the discovery, then shows the details page,
			// which loads the discovered details that the file is created from.
			if (!discoveryPage.canLeavePage()) {
				return false;
			}
			getContainer().showPage(detailsPage);
		}
		return detailsPage.createRouterFile() != null;
	}
}
