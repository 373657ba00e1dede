/*
 * Lets the user pick the jump host for a router and shows the resulting connection path. setRouter
 * takes the router being edited and resolves its current jump host, and the Select router and
 * Clear listeners change that choice. Every change goes through refreshChain, which puts the head
 * in the jump host row, follows jump hosts from it to build the path, then appends the edited
 * router. Resolution errors become warning entries in the path and the status panel. On OK,
 * computeResult reads the jump host row, and saveJumpHost writes the chosen id onto a router's
 * local properties.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;
import com.ralletix.core.StringProperty;

/**
 * Dialog to select jump host. The jump host is a reference to a router, and
 * the resulting connection path is shown below it.
 * 
 */
public class JumpHostDialog extends SelectionStatusDialog {
	private static final Logger logger = LoggerFactory
			.getLogger(JumpHostDialog.class);

	private static final int TEXT_WIDTH_HINT = 300;
	
	/**
	 * Parts for the connection path steps, disposed and rebuilt on every refreshChain.
	 */
	private final List<RouterPart> parts = new ArrayList<RouterPart>();

	private final StatusPanel statusArea = new StatusPanel();

	/**
	 * selectedRouter is the jump host the dialog reports and saves; currentRouter is the router
	 * being edited, which ends every path.
	 */
	private Router selectedRouter;
	private Router currentRouter;
	private RouterPart jumpHostPart;

	private final SshButtonGroup sshButtons;
	private Composite connectionPathComposite;

	/**
	 * Preselection for the router picker, set by setRouter for non-temporary routers and by
	 * refreshChain for every non-null head.
	 */
	Router lastRouter;

	public static final String JUMP_HOST = "jumpHost";
	public static final String SELECT_ROUTER = "selectRouter";
	public static final String CLEAR = "clear";
	public static final String CONNECTION_PATH = "connectionPath";

	public JumpHostDialog(Shell parentShell, SshButtonGroup sshButtons) {
		super(parentShell);

		if (sshButtons == null) {
			throw new NullPointerException(getClass().getSimpleName()
					+ ": missing sshButtons");
		}
		this.sshButtons = sshButtons;

		this.setHelpAvailable(true);
		this.setTitle("Jump Host");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Two-column grid with captions on the left; the jump host row is its own three-column
		// grid holding the router part and the Select and Clear buttons.
		Composite parentComposite = (Composite) super
				.createDialogArea(parent);

		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent, getHelpContextId());

		Composite jumpHostComposite = new Composite(parentComposite, SWT.NONE);
		GridData gd;
		jumpHostComposite.setLayoutData(gd = new GridData(GridData.FILL_BOTH));

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		jumpHostComposite.setLayout(gridLayout);

		Label jumpHostLabel = new Label(jumpHostComposite, SWT.NONE);
		jumpHostLabel.setText("&Jump Host");

		Composite jumpHostRouterComposite = new Composite(jumpHostComposite,
				SWT.NONE);
		GridLayout jumpHostGridLayout = new GridLayout();
		jumpHostGridLayout.numColumns = 3;
		jumpHostGridLayout.marginWidth = 0;
		jumpHostGridLayout.marginHeight = 0;
		jumpHostRouterComposite.setLayout(jumpHostGridLayout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = convertHorizontalDLUsToPixels(TEXT_WIDTH_HINT);
		jumpHostRouterComposite.setLayoutData(gd);

		jumpHostPart = new RouterPart(this, JUMP_HOST);
		jumpHostPart.createContents(jumpHostRouterComposite).setLayoutData(
				new GridData(GridData.FILL_HORIZONTAL));

		Button jumpHostButton = new Button(jumpHostRouterComposite, SWT.PUSH);
		jumpHostButton.setText("Select &router");
		GridData buttonGridData = new GridData();
		buttonGridData.widthHint = convertHorizontalDLUsToPixels(61);
		jumpHostButton.setLayoutData(buttonGridData);
		jumpHostButton.addSelectionListener(new JumpHostButtonListener(this));
		HelpUtil
				.setHelpAndKey(jumpHostButton, getHelpContextId(), SELECT_ROUTER);
		jumpHostButton.setFocus();

		Button clearButton = new Button(jumpHostRouterComposite, SWT.PUSH);
		clearButton.setText("&Clear");
		buttonGridData = new GridData();
		buttonGridData.widthHint = convertHorizontalDLUsToPixels(61);
		clearButton.setLayoutData(buttonGridData);
		clearButton.addSelectionListener(new ClearButtonListener(this));
		HelpUtil.setHelpAndKey(clearButton, getHelpContextId(), CLEAR);

		// Vertical spacer
		new Label(jumpHostComposite, SWT.NONE);
		new Label(jumpHostComposite, SWT.NONE);

		Label connectionPathLabel = new Label(jumpHostComposite, SWT.NONE);
		connectionPathLabel.setText("Connection &path");

		connectionPathComposite = new Composite(jumpHostComposite, SWT.NONE);

		RowLayout tl = new RowLayout();
		tl.marginLeft = 0;
		tl.marginRight = 0;
		connectionPathComposite.setLayout(tl);

		GridData connectionGridData = new GridData(GridData.FILL_HORIZONTAL);
		connectionPathComposite.setLayoutData(connectionGridData);

		HelpUtil.setHelpAndKey(connectionPathComposite, getHelpContextId(),
				CONNECTION_PATH);

		statusArea.setDetailsShown(true);
		Composite statusComposite = statusArea.createPanel(jumpHostComposite);
		GridData statusGridData = new GridData(GridData.FILL_HORIZONTAL);
		statusGridData.horizontalSpan = 2;
		statusComposite.setLayoutData(statusGridData);

		// Must run last: refreshChain returns early while jumpHostPart is null, and afterwards it
		// uses connectionPathComposite and the shell.
		refreshAll();

		return parentComposite;
	}

	protected String getHelpContextId() {
		return "com.ralletix.ui.jump_host";
	}

	void chooseJumpHost() {
		clearStatus();

		RouterSelectionPicker dialog = new RouterSelectionPicker(getShell(),
				"Select Jump Host");

		dialog.setPreselectedRouter(lastRouter);
		dialog.open();

		Router currentSelection;
		// A null selection leaves the path as it was; pack then resizes the shell to fit a new
		// path.
		if ((currentSelection = dialog.getSelectedRouter()) != null) {
			refreshChain(currentSelection);
			getShell().pack();
		}
	}

	@Override
	protected void computeResult() {
		// Reads whatever the jump host row shows, so pressing Clear before OK yields no selection,
		// and saveJumpHost then writes a null id.
		selectedRouter = jumpHostPart.getRouter();
		notifyChange();
	}

	final void setRouter(Router router) {
		currentRouter = router;

		// Temporary routers neither retitle the dialog nor become the picker's preselection.
		if (!router.isTemporary()) {
			setTitle(String.format("Jump Host for %s", router.getName()));
			lastRouter = router;
		}

		// Cleared first so that a failed resolution leaves no selection; refreshChain(null) then
		// empties the path while the error stays in the status panel.
		selectedRouter = null;

		try {
			selectedRouter = router.resolveJumpHost(new ArrayList<String>());
		} catch (Exception e) {
			updateStatus(new Status(IStatus.ERROR, "com.ralletix.ui",
					ExceptionFormatter.format(e), e));
		}

		refreshChain(selectedRouter);
		notifyChange();
	}

	private void notifyChange() {
		sshButtons.refreshJumpHostButton();
	}

	final boolean hasSelection() {
		return selectedRouter != null;
	}

	/**
	 * Shows chainHead in the jump host row and rebuilds the path beneath it; null empties both. A
	 * non-null head needs currentRouter to have been set through setRouter. Example: edited router
	 * C, head A, A's jump host B, and B has none; buildChain gives [B, A], C is appended, and
	 * parts connectionPath0 to connectionPath2 show B, A and C.
	 */
	final void refreshChain(Router chainHead) {
		if (chainHead != null) {
			lastRouter = chainHead;
		}
		// Before createDialogArea there are no widgets, so only lastRouter is updated.
		if (jumpHostPart == null) {
			return;
		}
		jumpHostPart.setRouter(chainHead);

		for (RouterPart part : parts) {
			part.dispose();
		}
		parts.clear();

		if (chainHead != null) {
			Collection<String> routersSeen = new ArrayList<String>();

			// Seeds the collection that every resolveJumpHost call in buildChain receives; a
			// temporary edited router is left out.
			if (!currentRouter.isTemporary()) {
				routersSeen.add(currentRouter.getRouterId());
			}

			List<RouterEntry> chain = buildChain(chainHead, routersSeen);

			chain.add(new RouterEntry(currentRouter));

			int i = 0;
			for (RouterEntry entry : chain) {
				RouterPart part = new RouterPart(this, CONNECTION_PATH + i++);
				part.createContents(connectionPathComposite);
				part.display(entry);
				parts.add(part);
			}
		}
		connectionPathComposite.pack();

		getShell().layout(true, true);
	}

	private void refreshAll() {
		clearStatus();
		refreshChain(selectedRouter);
	}

	void clearStatus() {
		updateStatus(QuickInsertDialog.OK_STATUS);
	}
	@Override
	protected void updateStatus(IStatus status) {
		// Sends status to the panel below the path instead of the superclass's status handling.
		statusArea.show(status, false);
	}

	@Override
	public int open() {
		// On a reopen the widgets already exist, so status and path are refreshed from
		// selectedRouter; on the first open, createDialogArea does this.
		if (getShell() != null) {
			refreshAll();
		}
		return super.open();
	}

	/**
	 * Write the dialog state onto the router.
	 * 
	 * @param router
	 */
	public void saveJumpHost(Router router) {
		// With no selection, the property is set with a null id.
		String jumpHostId = null;
		if (selectedRouter != null) {
			jumpHostId = selectedRouter.getRouterId();
		}
		router.getLocalProperties().setProperty(
				new StringProperty(JUMP_HOST, jumpHostId));
	}

	/**
	 * Walks jump hosts from head, inserting each at the front, so the list runs from the farthest
	 * jump host to head and stops when resolveJumpHost returns null. The first failure adds a
	 * front error entry, named by the router id for a RouterException or "<unknown>" otherwise; it
	 * also logs a warning, shows the warning in the status panel and ends the walk.
	 */
	private List<RouterEntry> buildChain(final Router head,
			Collection<String> routersSeen) {
		List<RouterEntry> result = new ArrayList<RouterEntry>();
		Router currentRouter = head;

		while (currentRouter != null) {
			result.add(0, new RouterEntry(currentRouter));
			try {
				currentRouter = currentRouter.resolveJumpHost(routersSeen);
			} catch (RouterException e) {
				RalletixUi.log(logger, LogLevel.WARN, e);
				result.add(0, new RouterEntry(e.getRouterId(), ExceptionFormatter
						.format(e)));
				statusArea.showException(IStatus.WARNING, e);
				break;
			} catch (Exception e) {
				RalletixUi.log(logger, LogLevel.WARN, e);
				result.add(0, new RouterEntry("<unknown>", ExceptionFormatter
						.format(e)));
				statusArea.showException(IStatus.WARNING, e);
				break;
			}
		}

		return result;
	}

	@Override
	public boolean close() {
		if (jumpHostPart != null) {
			jumpHostPart.dispose();
		}
		return super.close();
	}
}
