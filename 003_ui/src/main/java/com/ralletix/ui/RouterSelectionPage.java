/*
 * Wizard page where the user ticks the routers to save or roll back, in a checkable navigator tree
 * over the workspace root. createControl builds the tree and pre-checks the wizard's files plus
 * the registry's dirty files; after that, each user check change revalidates the page. A valid
 * selection needs at least one checked router and no checked router whose open editor is offline.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public class RouterSelectionPage extends WizardPage implements TopicWizardPage, ICheckStateListener {

	// the router file to select initially, may be null
	private final IFile file;
	private CommonViewer viewer;
	private ContainerCheckedTreeViewerWrapper checkboxTreeViewer;
	private ToolBarManager toolBarManager;

	// we don't respond to clicks if we booted up the checks
	private boolean updatingSelection = false;

	protected RouterSelectionPage(String pageName, IFile file) {
		super(pageName);
		this.file = file;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		container.setLayout(gridLayout);
		setControl(container);
		Dialog.applyDialogFont(container);

		// the toolbar manager
		this.toolBarManager = new ToolBarManager();

		// SWT.CHECK gives the tree items checkboxes.
		this.viewer = new CommonViewer(SaveRoutersWizard.CLASS_NAME, container,
				SWT.CHECK | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gdata = new GridData();
		gdata.grabExcessHorizontalSpace = true;
		gdata.grabExcessVerticalSpace = true;
		gdata.horizontalAlignment = SWT.FILL;
		gdata.verticalAlignment = SWT.FILL;
		viewer.getControl().setLayoutData(gdata);

		// The viewer becomes this site's selection provider, so the action group bound below sees
		// the tree's selection.
		DelegatingCommonSite site = new DelegatingCommonSite(getRoutersWizard().getSite(), getRoutersWizard().getWizardDialog());

		((ICommonViewerWorkbenchSite) site).setSelectionProvider(this.viewer);

		// this is the gubbins that does contextual pop up help in our hand made
		// viewer
		CommitNavigatorActionGroup actionGroup = new CommitNavigatorActionGroup(viewer, site,
				new CommitSubActionBars(site, toolBarManager));
		actionGroup.bindViewer(viewer);

		// Set the input
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());

		// make the viewer checkable
		checkboxTreeViewer = new ContainerCheckedTreeViewerWrapper(viewer);
		// The listener is attached before checkInitialSelection, which is why that method raises
		// updatingSelection around its own checks.
		checkboxTreeViewer.addCheckStateListener(this);
		// check the initial routers
		checkInitialSelection();
		// With init true, an empty selection keeps the page incomplete without showing an error
		// before the user has done anything.
		setPageComplete(validatePage(true));
		setTitle(getRoutersWizard().getWindowTitle());
		String prompt = getRoutersWizard().getPrompt();
		// The wizard's own prompt wins; the localized instruction is only a fallback.
		if (prompt == null) {
			prompt = Messages.SaveRoutersWizardRouterSelectionPage_Instruction;
		}
		setDescription(prompt);
	}

	// initial booting up
	final void checkInitialSelection() {
		// Suppresses revalidation from the check events fired by the programmatic checks below.
		updatingSelection = true;
		checkboxTreeViewer.setAllChecked(false);
		// The set keeps a file that is both a wizard file and a dirty file from being checked
		// twice.
		Set<IFile> files = new HashSet<>(getRoutersWizard().getFiles());
		// also check the files known to the editor registry
		files.addAll(ConfigEditorRegistry.getInstance().getDirtyFiles());
		for (IFile file : files) {
			TreePath path = fileToTreePath(file);
			checkboxTreeViewer.setPathChecked(path, true, true);
		}

		// The initial file is selected and revealed only; it is checked only if it is also in the
		// set above.
		if (file != null) {
			TreePath path = fileToTreePath(file);
			TreeSelection selection = new TreeSelection(path);
			viewer.setSelection(selection, true);
		}

		updatingSelection = false;
	}

	/**
	 * Maps the file to its router, then to that router's path in the navigator tree.
	 */
	private static TreePath fileToTreePath(IFile file) {
		return RouterFileUtils.getTreePath(RouterManager.getOrDiscoverInstance().getRouterForFile(file));
	}

	// only checked routers count, other elements are ignored
	final List<IFile> getSelectedFiles() {
		// Checked containers are skipped; only Router elements contribute a file.
		Object[] ags = checkboxTreeViewer.getCheckedElements();
		List<IFile> files = new ArrayList<IFile>();
		for (Object o : ags) {
			if (o instanceof Router) {
				files.add(((Router) o).getRouterFile());
			}
		}
		return files;
	}

	/**
	 * init hides only the empty-selection error. Example: two checked routers, the second with an
	 * open editor whose document is offline, gives false with that router's name in the error.
	 */
	private boolean validatePage(boolean init) {
		List<IFile> files = getSelectedFiles();
		if (files.isEmpty()) {
			if (!init)
				setErrorMessage(Messages.SaveRoutersWizardRouterSelectionPage_NoRoutersSelected);
			return false;
		}
		// A router with no open editor, or whose editor has no configuration document, passes the
		// online check.
		ConfigEditorRegistry register = ConfigEditorRegistry.getInstance();
		for (IFile file : files) {
			RalletixEditor editor = register.findActiveEditor(file);
			if (editor != null) {
				if (editor.getConfigurationDocument() != null) {
					if (!editor.getConfigurationDocument().isOnline()) {
						setErrorMessage(String.format(Messages.SaveRoutersWizardRouterSelectionPage_RouterOffline,
								editor.getRouter().getName()));
						return false;
					}
				}
			}
		}

		setErrorMessage(null);
		return true;
	}

	/**
	 * Throws ClassCastException if the page belongs to any other wizard type.
	 */
	public SaveRoutersWizard getRoutersWizard() {
		return (SaveRoutersWizard) super.getWizard();
	}

	@Override
	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpContextId());
	}

	public String getHelpContextId() {
		if (getRoutersWizard().isCloseAllowed()) {
			return "com.ralletix.ui.rollback_routers_selection"; //$NON-NLS-1$
		} else {
			return "com.ralletix.ui.save_routers_selection"; //$NON-NLS-1$
		}
	}

	@Override
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}

	@Override
	public IWizardPage getNextPage() {
		// Always returns the wizard's first page instead of asking the wizard for the page after
		// this one.
		return getRoutersWizard().getFirstPage();
	}

	@Override
	public String getTopicKey() {
		return getRoutersWizard().getOptionsTitle();
	}

	@Override
	public void checkStateChanged(CheckStateChangedEvent event) {
		// Events from checkInitialSelection are ignored; user changes use init false, so errors
		// show.
		if (!updatingSelection) {
			setPageComplete(validatePage(false));
		}
	}

	@Override
	public void dispose() {
		if (viewer != null)
			viewer.dispose();
		super.dispose();
	}

	@Override
	public IWizard getWizard() {
		return getRoutersWizard();
	}

}
