package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.LinkedHashSet;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ConnectionMethod;
import com.ralletix.core.ConnectionResult;
import com.ralletix.core.CoreErrorAdapter;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;
import com.ralletix.core.RouterMessage;
import com.ralletix.core.Severity;
import com.ralletix.core.Strings;

/**
 * Wizard page that collects router connection details and, when auto-discovery is ticked, connects
 * to the router before the wizard may advance or finish.
 */
public class RouterDiscoveryPage extends WizardPage implements RouterPageHost {
	public static final String DISCOVER_ROUTER_KEY = "discoverRouter";

	static final Logger logger = LoggerFactory.getLogger(RouterDiscoveryPage.class);

	private RouterConnectionSection detailsPanel;
	private SshButtonGroup credentialsPanel;
	private Button autoDiscoverButton;
	private Group resultsGroup;
	private boolean discovered = false;

	private Composite cliComposite;
	private Label cliStatusIcon;
	private TableViewer cliTable;

	private Composite routerIdComposite;
	private Label routerIdStatusIcon;
	private Link helpLink;
	String helpContextId;
	private Text routerIdText;

	private Composite fileTransferComposite;
	private Label fileTransferStatusIcon;
	private TableViewer resultsTable;
	/**
	 * Insertion-ordered so that columns are packed in creation order; both results tables add
	 * their two columns here, giving four entries.
	 */
	private Collection<TableViewerColumn> tableColumns = new LinkedHashSet<TableViewerColumn>(4);
	/**
	 * One provider is shared by both results tables, so setting its router in showDiscoveryResults
	 * affects both tables.
	 */
	private RouterImageLabelProvider resultLabelProvider = new RouterImageLabelProvider(this);

	Image successImage;
	private Image infoImage;
	private Image errorImage;

	private boolean editMode = false;

	/**
	 * The status images are fetched once here and reused for every discovery run.
	 */
	protected RouterDiscoveryPage(String title) {
		super(title);
		setTitle("Router discovery");
		updateDescription(false);
		RalletixUi ui = RalletixUi.getDefault();
		successImage = ui.getImageRegistry().get("YES");
		infoImage = Severities.getSeverityImage(Severity.INFO);
		errorImage = Severities.getSeverityImage(Severity.ERROR);
	}

	/**
	 * Switches the description between creating a router and modifying an existing one.
	 */
	private void updateDescription(boolean modify) {
		if (modify) {
			setDescription("Modify the details to connect to the router");
		} else {
			setDescription("Enter the details to connect to the router");
		}
	}

	public NewRouterWizard getRouterWizard() {
		return (NewRouterWizard) super.getWizard();
	}

	@Override
	public Router getRouter() {
		return getRouterWizard().getRouter();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Dialog units must be initialized from the parent before createResultsTable converts
		// table heights to pixels.
		IPreferenceStore preferenceStore = RalletixUi.getDefault().getPreferenceStore();
		initializeDialogUnits(parent);

		final Composite container = new Composite(parent, SWT.NONE);
		final GridLayout gridLayout = new GridLayout(getGridColumns(), false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		container.setLayout(gridLayout);
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The container is registered as the page control before the panels are built, so later
		// layout calls through getControl reach it.
		setControl(container);

		detailsPanel = new RouterConnectionSection(this);
		detailsPanel.createContents(container);

		// The credentials panel is handed the details panel because it works alongside the entered
		// connection details.
		credentialsPanel = new SshButtonGroup(this, detailsPanel);
		credentialsPanel.createContents(container);

		autoDiscoverButton = new Button(container, SWT.CHECK);
		autoDiscoverButton.setText("&Discover details from the router");
		// The initial checkbox state comes from the "AutoDiscoverNewRouter" preference.
		autoDiscoverButton.setSelection(preferenceStore
				.getBoolean("AutoDiscoverNewRouter"));
		final GridData gridDataShowOptions = new GridData(SWT.FILL,
				SWT.TOP, true, false, 2, 1);
		autoDiscoverButton.setLayoutData(gridDataShowOptions);
		HelpUtil.setHelpAndKey(autoDiscoverButton, getHelpId(),
				DISCOVER_ROUTER_KEY);

		autoDiscoverButton.addSelectionListener(new AutoDiscoverSelectionListener(this));

		resultsGroup = new Group(container, SWT.NONE);
		resultsGroup.setText("Discovery results");
		final GridData gridDataResultsGroup = new GridData(SWT.FILL, SWT.FILL,
				true, true);
		gridDataResultsGroup.horizontalSpan = getGridColumns();
		resultsGroup.setLayoutData(gridDataResultsGroup);
		final GridLayout gridLayoutResultsGroup = new GridLayout(1, false);
		gridLayoutResultsGroup.marginWidth = 0;
		gridLayoutResultsGroup.marginHeight = 0;
		resultsGroup.setLayout(gridLayoutResultsGroup);
		// Results stay hidden until a discovery run fails or this page is shown again after a
		// successful run.
		resultsGroup.setVisible(false);

		// CLI Connection test
		cliComposite = new Composite(resultsGroup, SWT.NONE);
		cliComposite.setLayout(new GridLayout(2, false));
		cliStatusIcon = new Label(cliComposite, SWT.NONE);
		cliStatusIcon.setImage(successImage); // show "green tick" initially

		final Label cliLabel = new Label(cliComposite, SWT.NONE);
		cliLabel.setText("CLI connection:");

		// The CLI table is 35 dialog units high, the file transfer table 45.
		cliTable = createResultsTable(new CommitsContentProvider(this), 35);

		// router ID discovery
		routerIdComposite = new Composite(resultsGroup, SWT.NONE);
		final GridData gridDataRouterIdComp = new GridData(GridData.FILL_HORIZONTAL);
		routerIdComposite.setLayoutData(gridDataRouterIdComp);
		routerIdComposite.setLayout(new GridLayout(3, false));
		routerIdStatusIcon = new Label(routerIdComposite, SWT.NONE);
		routerIdStatusIcon.setImage(successImage); // show "green tick" initially

		final Label routerIdLabel = new Label(routerIdComposite, SWT.NONE);
		routerIdLabel.setText("Router ID detection:");

		helpLink = new Link(routerIdComposite, SWT.NONE);
		helpLink.setText("<a>Additional help</a>");
		final GridData gridDataLinkGroup = new GridData(SWT.END, SWT.CENTER,
				false, false);
		helpLink.setLayoutData(gridDataLinkGroup);
		// The link stays hidden unless the router ID error carries a help context, and it opens
		// helpContextId.
		helpLink.addSelectionListener(new DiscoveryHelpLinkListener(this));

		// The filler fills column 1 of the three-column grid, so the text starts under the label
		// and spans the last two columns.
		new Label(routerIdComposite, SWT.NONE); // dummy entry to set next control in col 2
		routerIdText = new Text(routerIdComposite, SWT.READ_ONLY | SWT.WRAP);
		routerIdText.setText(" \n "); // prime with two lines to reserve height for the result
		routerIdText.setFont(JFaceResources.getDialogFont()); // Use dialog font
		final GridData gridDataRouterIdText = new GridData(GridData.FILL_HORIZONTAL);
		gridDataRouterIdText.horizontalSpan = 2;
		routerIdText.setLayoutData(gridDataRouterIdText);

		// File transfer test results
		fileTransferComposite = new Composite(resultsGroup, SWT.NONE);
		fileTransferComposite.setLayout(new GridLayout(2, false));
		fileTransferStatusIcon = new Label(fileTransferComposite, SWT.NONE);
		fileTransferStatusIcon.setImage(successImage); // show "green tick" initially

		final Label fileTransferLabel = new Label(fileTransferComposite, SWT.NONE);
		fileTransferLabel.setText("File Transfer connection:");

		resultsTable = createResultsTable(new VersionsContentProvider(this), 45);

		final Link errorLogLink = new Link(resultsGroup, SWT.NONE);
		errorLogLink.setText("These results can also be reviewed from the <a>Error Log view</a>");
		errorLogLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		errorLogLink.addSelectionListener(new DiscoveryErrorLogLinkListener(this));

		// Applies the tooltip and details validation for the checkbox state loaded from
		// preferences.
		updateAutoDiscoverState();
		// Clears any error message that building the panels may have set.
		setErrorMessage(null);
	}

	/**
	 * Create a {@link TableViewer} in the common format for use in this Wizard.
	 * 
	 * @param contentProvider the content provider of the table
	 * @param preferredVlines preferred table height in vertical dialog units
	 * @return the new viewer
	 */
	private TableViewer createResultsTable(IStructuredContentProvider contentProvider, int preferredVlines) {
		final TableViewer viewer = new TableViewer(resultsGroup,
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		final GridData gridDataResultsTab = new GridData(
				GridData.FILL_BOTH);
		// preferred height in dialog units
		gridDataResultsTab.heightHint = convertVerticalDLUsToPixels(preferredVlines);
		viewer.getTable().setLayoutData(gridDataResultsTab);
		viewer.setContentProvider(contentProvider);
		viewer.addHelpListener(new TableHelpListener(this, viewer));
		viewer.addDoubleClickListener(new TableDoubleClickListener(this, viewer));

		final TableViewerColumn column1 = new TableViewerColumn(viewer, SWT.NONE);
		column1.getColumn().setText("Connection method");
		column1.getColumn().setResizable(true);
		column1.setLabelProvider(new DisplayNameLabelProvider(this));
		tableColumns.add(column1);

		final TableViewerColumn column2 = new TableViewerColumn(viewer, SWT.NONE);
		column2.getColumn().setText("Result");
		column2.getColumn().setResizable(true);
		column2.setLabelProvider(resultLabelProvider);
		tableColumns.add(column2);

		return viewer;
	}

	/**
	 * Set {@link Control#setToolTipText(String)} on a composite and all
	 * of its children. <p>
	 * 
	 * Widgets on this page are often arranged as Composite
	 * groups with several child elements. This convenience method
	 * sets the same tooltip on all children.
	 * 
	 * @param composite the composite to update
	 * @param toolTipText the tooltip text
	 */
	private static void setTooltipOnChildren(Composite composite, String toolTipText) {
		composite.setToolTipText(toolTipText);
		for (Control c : composite.getChildren()) {
			c.setToolTipText(toolTipText);
		}
	}

	/**
	 * Page completeness is driven by the host sections calling this method.
	 */
	@Override
	public void setValid(boolean validFlag) {
		setPageComplete(validFlag);
	}

	/**
	 * Returns true if the page is complete.
	 *
	 * @return True only if the page can flip
	 */
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}

	/**
	 * With auto-discovery selected, moving on is blocked until discovery succeeds; otherwise the
	 * entered values are copied into the wizard router before advancing.
	 */
	@Override
	public IWizardPage getNextPage() {
		if (autoDiscoverButton.getSelection()) {
			if (!canLeavePage()) {
				return null;
			}
		} else {
			// ensure pages are in the correct state for going forward after going back
			getRouterWizard().setDetailsVisible(autoDiscoverButton.getSelection());
			// store the entered values in the wizard router
			detailsPanel.storeProperties(getRouter());
			credentialsPanel.saveProperties(getRouter());
		}

		return super.getNextPage();
	}

	/**
	 * Returns true if it is safe to leave this wizard page.
	 * False is returned if the details are not valid. Otherwise true is
	 * returned if not performing auto discovery, or if performing auto
	 * discovery then it will return true if this has been successful and
	 * false if this failed.
	 *
	 * @return True if complete or auto-discovery was run
	 */
	public boolean canLeavePage() {
		if (!detailsPanel.isValid()) {
			return false;
		}

		if (autoDiscoverButton.getSelection()) {
			if (!runDiscovery()) {
				resultsGroup.setVisible(true);
				return false;
			}
			discovered = true;
		}

		// Tells the wizard whether the following detail pages apply, based on the checkbox.
		getRouterWizard().setDetailsVisible(autoDiscoverButton.getSelection());
		return true;
	}

	/**
	 * Performs the discovery function for the auto-discover feature and
	 * renders the results on this page.
	 *
	 * @return True if the discovery was successful
	 */
	private boolean runDiscovery() {
		try {
			// Resets the previous run's state so stale icons, help links or results are not shown
			// if this run fails or is cancelled.
			discovered = false;
			resultsGroup.setVisible(false);
			cliStatusIcon.setImage(null);
			routerIdStatusIcon.setImage(null);
			helpContextId = null;
			helpLink.setVisible(false);
			fileTransferStatusIcon.setImage(null);
			Router router = detailsPanel.createProperties();
			credentialsPanel.saveProperties(router);
			// A type chosen on the details page before going back is the one discovered.
			router.setDeviceType(getRouter().getDeviceType());
			ConnectionTestRunnable connectionTest = new ConnectionTestRunnable(router);
			// Runs in a separate thread and is cancelable; the wizard container blocks until the
			// test finishes.
			getRouterWizard().getContainer().run(true, true, connectionTest);
			// Results are shown even when the test reports an error, so the user sees which step
			// failed.
			showDiscoveryResults(connectionTest);
			if (connectionTest.getErrorMessage() != null) {
				setErrorMessage(connectionTest.getErrorMessage());
				return false;
			}
			getRouter().copyFrom(router);
			return true;
		} catch (InvocationTargetException e) {
			final String message = ExceptionFormatter.format(e.getTargetException());
			setErrorMessage(message);
			RalletixUi.log(logger, LogLevel.ERROR, message, e);
			return false;
		} catch (InterruptedException e) {
			RalletixUi.log(logger, LogLevel.INFO, "Discovery cancelled", e);
			return false;
		}
	}

	/**
	 * Renders the result of the auto discovery to the UI.
	 *
	 * @param connectionTest the completed discovery run
	 */
	private void showDiscoveryResults(ConnectionTestRunnable connectionTest) {
		final ConnectionResult connection = connectionTest.getConnection();
		// Gives the shared result label provider the data for both tables.
		resultLabelProvider.router = connection;
		resultsGroup.setText(String.format("Discovery results for %s",
				connectionTest.getResolvedAddress()));

		boolean skipFollowingSteps = false;

		// update the cli Composite tab
		if (connection.getCliError() == null) {
			setTooltipOnChildren(cliComposite, "CLI connection successful");
			cliStatusIcon.setImage(successImage);
		} else {
			setTooltipOnChildren(cliComposite, "Failed to establish a CLI connection.\nDetails below.");
			cliStatusIcon.setImage(infoImage);
			skipFollowingSteps = true;
		}
		cliTable.setInput(connection);

		// update the router ID composite tab
		if (connectionTest.getRouter() != null
				&& Strings.isNotEmpty(connectionTest.getRouter().getRouterId())) {
			setTooltipOnChildren(routerIdComposite, "Router ID detection successful");
			routerIdStatusIcon.setImage(successImage);
			routerIdText.setText(String.format("Router ID = %s",
					connectionTest.getRouter().getRouterId()));
		} else {
			if (!skipFollowingSteps) {
				setTooltipOnChildren(routerIdComposite, "Failed to detect Router ID");
				routerIdStatusIcon.setImage(errorImage);
				final CoreErrorAdapter routerIdError = RouterMessage.ROUTER_ID_NOT_CONFIGURED;
				// An error without a message object leaves the text empty.
				routerIdText.setText(routerIdError != null ? routerIdError.getMessage() : "");
				if (routerIdError != null && routerIdError.hasHelpContext()) {
					helpContextId = routerIdError.getHelpContextId();
					helpLink.setVisible(true);
				}
			} else {
				setTooltipOnChildren(routerIdComposite, "Router ID detection not attempted, due to failure with CLI Connection");
				routerIdStatusIcon.setImage(infoImage);
				routerIdText.setText("Not attempted");
			}
		}

		// update the file transfer details tab (not tried when the CLI connection failed)
		if (connection.getFileTransferError() == null && !skipFollowingSteps) {
			setTooltipOnChildren(fileTransferComposite, "File transfer connection successful");
			fileTransferStatusIcon.setImage(successImage);
		} else {
			if (!skipFollowingSteps) {
				setTooltipOnChildren(fileTransferComposite, "Failed to establish a file transfer connection.\nDetails below.");
				fileTransferStatusIcon.setImage(errorImage);
			} else {
				setTooltipOnChildren(fileTransferComposite, "File transfer connection detection not attempted, due to failure with CLI Connection");
				fileTransferStatusIcon.setImage(infoImage);
			}
		}

		resultsTable.setInput(connection);
		// Packs columns of both tables so the widths fit the new results.
		for (TableViewerColumn column : tableColumns) {
			column.getColumn().pack();
		}
		((Composite) getControl()).layout(true, true);
	}

	/**
	 * Tells whether the wizard may finish from this page, which is the case
	 * when the auto discover function is selected.
	 *
	 * @return True if auto discovery is selected
	 */
	final boolean canFinish() {
		// Before createControl builds the checkbox this returns false.
		return autoDiscoverButton != null ? autoDiscoverButton.getSelection() : false;
	}

	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.ralletix.ui.new_router_discovery");
	}

	@Override
	public void setVisible(boolean visible) {
		// Only a completed discovery is shown again; the group is never hidden here.
		if (visible && discovered) {
			resultsGroup.setVisible(visible);
		}
		super.setVisible(visible);
		if (visible) {
			// ensure any navigation action drives the details and route credentials
			// from the wizard Router instance.
			getRouterWizard().navigateBackToDetails();
			detailsPanel.loadProperties(getRouter());
			detailsPanel.focusAddress(editMode);
			credentialsPanel.loadProperties(getRouter());
		}
	}

	private boolean isAutoDiscoverSelected() {
		return autoDiscoverButton.getSelection();
	}

	/**
	 * Event handler for auto discovery checkbox.
	 * Sets the button tooltip and enables or disables validation of
	 * the details section.
	 */
	final void updateAutoDiscoverState() {
		if (isAutoDiscoverSelected()) {
			autoDiscoverButton.setToolTipText("Clicking Next or Finish will try to connect to the router and discover the remaining details");
		} else {
			autoDiscoverButton.setToolTipText("Click Next to input the remaining details for this router");
		}
		// Details validation is on only while auto-discovery is selected.
		detailsPanel.setValidationEnabled(isAutoDiscoverSelected());
	}

	/**
	 * Made public so the host sections can convert dialog units.
	 */
	@Override
	public int convertHorizontalDLUsToPixels(int dialogUnits) {
		return super.convertHorizontalDLUsToPixels(dialogUnits);
	}

	@Override
	public int convertVerticalDLUsToPixels(int dlus) {
		return super.convertVerticalDLUsToPixels(dlus);
	}

	@Override
	public DialogPage getDialogPage() {
		return this;
	}

	@Override
	public int getGridColumns() {
		return 2;
	}

	@Override
	public String getHelpId() {
		return "com.ralletix.ui.new_router_discovery";
	}

	@Override
	public IRunnableContext getRunnableContext() {
		return getRouterWizard().getContainer();
	}

	@Override
	public IWizard getWizard() {
		return getRouterWizard();
	}

	/**
	 * With no selection, help for the CLI connection method is shown.
	 */
	static void showPropertiesHelp(final TableViewer viewer) {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		String helpId;
		ConnectionMethod selectedMethod = (ConnectionMethod) selection.getFirstElement();
		if (selectedMethod != null) {
			helpId = "com.ralletix.ui.router_properties_" + selectedMethod.getHelpSuffix();
		} else {
			helpId = "com.ralletix.ui.router_properties_cliConnectionMethod";
		}
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpId);
	}

	/**
	 * Sets edit mode on or off and updates the page description.
	 * The mode is passed to the details panel when the page is shown.
	 *
	 * @param editMode
	 *            True if in editMode
	 */
	final void setEditMode(boolean editMode) {
		this.editMode = editMode;
		updateDescription(editMode);
	}
}
