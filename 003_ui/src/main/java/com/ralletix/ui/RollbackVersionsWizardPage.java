package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonViewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitLog;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;

/**
 * Page of the {@link RollbackRoutersWizard} on which the version each router rolls back to is
 * picked: one pane per router, side by side in a scrollable sash form, each with a tree of the
 * router's commit history headed by its active configuration. Opening a group commit rolls all
 * routers of that commit back to it.
 */
public class RollbackVersionsWizardPage extends WizardPage implements TopicWizardPage {

	/** Logger. */
	static final Logger logger = LoggerFactory.getLogger(RollbackVersionsWizardPage.class);

	/** Smallest width of a pane in pixels. */
	private static final int MIN_PANE_WIDTH = 250;

	/** The version picked in each router's tree. */
	final Map<IFile, Commit> selectedRollbacks = new HashMap<IFile, Commit>();

	/** The history tracked for each router. */
	final Map<IFile, RollbackTracker> selectedHistories = new HashMap<IFile, RollbackTracker>();

	/** The tree of each router, in pane order. */
	final Map<IFile, CommonViewer> viewers = new LinkedHashMap<IFile, CommonViewer>();

	/** Holds the panes side by side. */
	SashForm sashForm;

	/** Relative widths of the panes. */
	int[] paneWidths = new int[0];

	/** Above zero while the page itself lays out the panes. */
	int resizeDepth = 0;

	/** The control last seen moving, whose resize ends a sash drag. */
	Widget lastWidget;

	/** Scrolls the sash form horizontally. */
	private ScrolledComposite scroller;

	/** The router files shown. */
	private List<IFile> files = Collections.emptyList();

	/** The files whose histories and panes are shown now. */
	private List<IFile> shownFiles = Collections.emptyList();

	/**
	 * @param title
	 *            the page title, also its topic
	 */
	public RollbackVersionsWizardPage(String title) {
		// The class name serves as the page name.
		super(RollbackVersionsWizardPage.class.getName());
		setTitle(title);
		setDescription("Select the version to roll back to for each router"); //$NON-NLS-1$
		// The page stays incomplete until every router has a pick. prepareSelections updates this.
		setPageComplete(false);
	}

	/**
	 * @return the wizard holding this page
	 */
	public RollbackRoutersWizard getRollbackWizard() {
		return (RollbackRoutersWizard) super.getWizard();
	}

	/**
	 * Sets the router files to pick versions for; the panes follow when the page is shown.
	 *
	 * @param files
	 *            the router files
	 */
	public void setFiles(List<IFile> files) {
		// Copied, so later changes to the caller's list neither alter the panes nor break the
		// comparison with shownFiles.
		this.files = new ArrayList<IFile>(files);
	}

	@Override
	public String getTopicKey() {
		return getTitle();
	}

	@Override
	public void createControl(Composite parent) {
		// Scrolls horizontally only. The content is stretched to the full height.
		scroller = new ScrolledComposite(parent, SWT.H_SCROLL);
		scroller.setExpandVertical(true);
		sashForm = new SashForm(scroller, SWT.HORIZONTAL);
		scroller.setContent(sashForm);
		scroller.addControlListener(new ResizeGuardListener(this));
		setControl(scroller);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(scroller, "com.ralletix.ui.rollback_routers_versions"); //$NON-NLS-1$
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Histories and panes are rebuilt only when the router list changed since the last show.
		// Going back and forth with the same routers keeps the trees and the picks.
		if (visible && !files.equals(shownFiles)) {
			prepareSelections();
		}
	}

	/**
	 * Fetches the histories of the wizard's routers, rebuilds the panes and selects in each tree
	 * the version picked before, or else the wizard's rollback point of the router.
	 */
	void prepareSelections() {
		try {
			// Runs on a separate thread with a Cancel button and blocks until it finishes.
			// Cancelling arrives as an InterruptedException.
			getContainer().run(true, true, new HistoryFetcher(this, files));
		} catch (InvocationTargetException e) {
			RalletixUi.log(logger, LogLevel.ERROR, e.getTargetException());
			setErrorMessage(ExceptionFormatter.format(e.getTargetException()));
		} catch (InterruptedException e) {
			RalletixUi.log(logger, LogLevel.INFO, "Fetching commit histories cancelled", e); //$NON-NLS-1$
			setMessage("Fetching commit histories cancelled"); //$NON-NLS-1$
		}
		// Panes are built even after a failure or a cancel. A router with no tracker gets an empty
		// tree.
		buildPanes();
		for (Map.Entry<IFile, CommonViewer> entry : viewers.entrySet()) {
			IFile file = entry.getKey();
			// A version picked earlier on this page wins over the wizard's rollback point for the
			// router.
			Commit wanted = selectedRollbacks.containsKey(file) ? selectedRollbacks.get(file)
				: getRollbackWizard().getRollbackPoint(file);
			RollbackTracker tracker = selectedHistories.get(file);
			if (wanted != null && tracker != null) {
				try {
					Commit found = tracker.getModified().findCommit(wanted);
					// The path runs from the history root to the commit, matching the tree shape
					// of HistoryContentProvider. true reveals the selection.
					entry.getValue().setSelection(new TreeSelection(new TreePath(new Object[] { tracker.getModified(), found })), true);
				} catch (IllegalArgumentException e) {
					// The version is not in this router's history; nothing is selected.
				}
			}
		}
		// Recorded only after rebuilding, so the next show with the same files skips the fetch.
		shownFiles = new ArrayList<IFile>(files);
		setPageComplete(validatePage());
	}

	/**
	 * Builds one pane per router file with a tree of its tracked history.
	 */
	private void buildPanes() {
		// Old panes are disposed and the viewer map cleared, so viewers holds exactly the panes of
		// the current files.
		for (Control child : sashForm.getChildren()) {
			child.dispose();
		}
		viewers.clear();
		for (IFile file : files) {
			Composite pane = new Composite(sashForm, SWT.NONE);
			pane.setLayout(new GridLayout(1, false));
			pane.addControlListener(new ControlTrackerListener(this));
			Label name = new Label(pane, SWT.NONE);
			name.setText(RouterFileUtils.getRouterBaseName(file));
			CommonViewer viewer = new CommonViewer(RollbackVersionsWizardPage.class.getName(), pane, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
			viewer.setContentProvider(new HistoryContentProvider());
			viewer.setLabelProvider(new HistoryLabelProvider());
			viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			RollbackTracker tracker = selectedHistories.get(file);
			if (tracker != null) {
				// The array input makes HistoryContentProvider show the history itself as the
				// single root.
				viewer.setInput(new Object[] { tracker.getModified() });
				viewer.expandAll();
			}
			viewer.addSelectionChangedListener(new FileSelectionListener(this, file));
			viewer.addOpenListener(new OpenListener(this));
			viewers.put(file, viewer);
		}
		// One equal weight per pane.
		paneWidths = new int[viewers.size()];
		Arrays.fill(paneWidths, 1);
		// Skipped with no panes, since SashForm rejects weights that sum to zero.
		if (paneWidths.length > 0) {
			sashForm.setWeights(paneWidths);
		}
		layoutPanes();
	}

	/**
	 * Sizes the sash form to give each pane at least its smallest width, scrolling when the
	 * panes do not fit.
	 */
	void layoutPanes() {
		if (scroller == null || scroller.isDisposed()) {
			return;
		}
		// Three panes in a 600 px wide client area give max(600, 750) = 750 px and a scroll bar.
		// With a 900 px area the width is 900 px.
		int width = Math.max(scroller.getClientArea().width, MIN_PANE_WIDTH * viewers.size());
		int height = scroller.getClientArea().height;
		// The current sash form width is the floor, so a width widened by a sash drag is not lost.
		scroller.setMinSize(Math.max(width, sashForm.getSize().x), 0);
		sashForm.setSize(Math.max(width, sashForm.getSize().x), height);
		sashForm.layout(true);
	}

	/**
	 * A pane was resized by dragging a sash: all panes take its width.
	 *
	 * @param pane
	 *            the pane resized
	 */
	void resizePanes(Composite pane) {
		// Each pane's share includes one sash. For example, a 300 px pane with a 3 px sash gives
		// 303, raised to at least 250.
		int perItemWidth = pane.getSize().x + sashForm.getSashWidth();
		Arrays.fill(paneWidths, 1);
		// Deferred, so the new sizes are applied after the current resize event has been handled.
		pane.getDisplay().asyncExec(new SashResizer(this, Math.max(perItemWidth, MIN_PANE_WIDTH), sashForm.getSashWidth()));
	}

	/**
	 * Returns whether the routers picked so far all roll back to the given group commit, that is
	 * whether every router of the group commit is shown with that commit picked.
	 *
	 * @param groupCommit
	 *            the group commit
	 * @return true if the picks match the group commit
	 */
	boolean matchesSelection(Commit groupCommit) {
		for (String id : groupCommit.getRouterIds()) {
			IFile file = RouterManager.getOrDiscoverInstance().getRouterById(id).getRouterFile();
			Commit picked = selectedRollbacks.get(file);
			// A router of the group with no pick, or a different pick, makes the match fail.
			if (picked == null || !picked.isSameAs(groupCommit)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The page is complete when a version is picked for every router.
	 *
	 * @return whether the page is complete
	 */
	boolean validatePage() {
		// An empty router list is never complete. Picks left over from routers no longer shown do
		// not block completion.
		return !files.isEmpty() && selectedRollbacks.keySet().containsAll(files);
	}

	/**
	 * Hands the picked versions to the wizard, each with the options its router's device gives a
	 * rollback to it (as the history's Rollback does), and goes on to the rollback options pages.
	 */
	@Override
	public IWizardPage getNextPage() {
		for (Map.Entry<IFile, Commit> entry : selectedRollbacks.entrySet()) {
			// Each pick overwrites any version the wizard already held for that file.
			getRollbackWizard().putRollbackPoint(entry.getKey(), entry.getValue());
			getRollbackWizard().registerConnection(EditRouterProxy.findRouterFor(RouterManager.getOrDiscoverInstance()
					.getRouterForFile(entry.getKey())).describe(entry.getValue()).applyRollbackPoint(entry.getValue(), true));
		}
		return getRollbackWizard().getFirstOptionsPage();
	}

	@Override
	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.ralletix.ui.rollback_routers_versions"); //$NON-NLS-1$
	}

	@Override
	public void dispose() {
		// Trackers are disposed before the map is cleared, since only the map holds them here.
		for (RollbackTracker tracker : selectedHistories.values()) {
			tracker.dispose();
		}
		selectedHistories.clear();
		super.dispose();
	}

	/**
	 * Shows the history itself as the root of the tree (the input is an array holding it), so
	 * selections are paths from the history to the commit.
	 */
	private static final class HistoryContentProvider extends CommitTreeContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			// An array input is returned as the roots. Anything else keeps the inherited behavior.
			return inputElement instanceof Object[] ? (Object[]) inputElement : super.getElements(inputElement);
		}
	}

	/**
	 * Labels the history root, which {@link CommitLabelProvider} leaves without text.
	 */
	private static final class HistoryLabelProvider extends CommitLabelProvider {
		@Override
		public String getText(Object element) {
			return element instanceof CommitLog ? "Versions" : super.getText(element); //$NON-NLS-1$
		}
	}
}
