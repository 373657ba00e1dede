/*
 * Builds and runs the router details form shared by the new router wizard page and the router
 * properties page. createContents lays out the discovery section, metadata fields, method combos,
 * two warning rows, collapsible protocol sections and a test button in the host's grid; it must
 * run before loading, validating or saving, which all read those widgets. loadFrom and
 * restoreDefaults fill the widgets from a Router and the preference store while updatingFromModel
 * is raised. validatePage reports problems through the host's message and valid state; saveTo,
 * createRouter and testConnection copy the widget values into a Router.
 */
package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.CliConnectionMethod;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.FileTransferMethod;
import com.ralletix.core.FtpDataConnectionMode;
import com.ralletix.core.LogLevel;
import com.ralletix.core.LogUtil;
import com.ralletix.core.PropertyBag;
import com.ralletix.core.RouterMessage;
import com.ralletix.core.RouterType;
import com.ralletix.core.RouterTypes;
import com.ralletix.core.Severity;
import com.ralletix.core.StringProperty;
import com.ralletix.core.Strings;

/**
 * Reusable helper object for managing the input fields affecting a
 * new or existing Router object.
 *
 * It can be used on a {@link RouterPageHost}, such as the first
 * page of the new router wizard or the router properties page.
 *
 * It embeds a {@link RouterConnectionSection} for the address entry
 * and discovery fields.
 */
public class RouterDetailsSection {

  /**
   * This gets the raw value set as the routerId field on this
   * router.
   */
  public static final String ROUTER_ID_KEY = "routerId";

  /**
   * This gets the "host name" field for the router.
   */
  public static final String HOST_NAME_KEY = "hostName";

  /**
   * This is the routerType key field (as opposed to the display
   * name.)
   */
  public static final String ROUTER_TYPE_KEY = "routerType";

  /**
   * This is the model string of the router.
   */
  public static final String MODEL_KEY = "model";

  /**
   * This is the operating system version string of the router.
   */
  public static final String OS_VERSION_KEY = "operatingSystemVersion";

  /**
   * This is a generic user description control.
   */
  public static final String DESCRIPTION = "description";

  /**
   * This label and combo control the CliConnectionMethod, which
   * can be SSH, Telnet, etc.
   */
  public static final String CLI_CONNECTION_KEY = "cliConnectionMethod";

  /**
   * This label and combo control the fileTransferMethod, which
   * controls whether SFTP, FTP or some other file transfer method is
   * used.
   */
  public static final String FILE_TRANSFER_KEY = "fileTransferMethod";

  /**
   * This is the help suffix of the FTP over CLI file transfer method.
   */
  public static final String FTP_OVER_CLI_HELP_SUFFIX = 
    FileTransferMethod.FTP_OVER_CLI.getHelpSuffix();

  /**
   * This expandable composite section shows SSH-related fields.
   */
  public static final String SSH_PROPERTIES_KEY = "sshProperties";
  /**
   * Help key for the SSH port field, and also the key under which the port is read from the
   * preference store and the router's property bag and written back by saveTo.
   */
  public static final String SSH_PORT_KEY = "sshPort";

  /**
   * This expandable composite section shows Telnet-related fields.
   */
  public static final String TELNET_PROPERTIES_KEY = "telnetProperties";
  /**
   * Used like SSH_PORT_KEY: help key, preference key and property bag key for the Telnet port.
   */
  public static final String TELNET_PORT_KEY = "telnetPort";

  /**
   * This expandable composite section shows FTP file transfer related
   * fields.
   */
  public static final String FTP_PROPERTIES_KEY = "ftpProperties";
  /**
   * Help, preference and property bag key for the FTP port.
   */
  public static final String FTP_PORT_KEY = "ftpPort";
  /**
   * Used only as a help key here; the data connection mode itself is stored and read under the
   * literal name ftpDataConnectionMode.
   */
  public static final String FTP_DATA_CONNECTION_KEY = "ftpDataConnection";

  /**
   * Command button triggers test connection action.
   */
  public static final String TEST_CONNECTION_KEY = "testConnection";

  /**
   * Receives debug output when a router ID lookup fails, and errors from failed router creation
   * and connection tests.
   */
  static final Logger logger =
    LoggerFactory.getLogger(RouterDetailsSection.class.getName());

  /**
   * The page hosting these controls.
   */
  final RouterPageHost routerPropertiesPage;

  /**
   * This panel contains the address fields required for connecting to
   * the router.
   */
  RouterConnectionSection discoveryPanel;

  //------------------------
  // Top section

  private Combo routerTypeCombo;
  /**
   * Label beside the router ID field; updateRouterTypeLabel replaces its text with a bundle string
   * chosen by the selected router type.
   */
  private Label routerTypeLabel;
  private Text routerIdText;
  /**
   * Row shown only when the loaded router reports ROUTER_ID_NOT_CONFIGURED; its state feeds
   * hasWarning.
   */
  private Composite routerIdWarningPanel;
  private Text hostNameText;

  private Text modelText;
  private Text osVersionText;
  private Text descriptionText;

  private Combo cliConnectionCombo;
  /**
   * Maps between combo display names and enum values: the combo items come from getDisplayNames
   * and the selection is read back through fromDisplayName.
   */
  private LabeledItems<CliConnectionMethod> cliConnectionChoices =
    new LabeledItems<CliConnectionMethod>(CliConnectionMethod.values());
  private Combo fileTransferCombo;
  private LabeledItems<FileTransferMethod> fileTransferChoices =
    new LabeledItems<FileTransferMethod>(FileTransferMethod.values());
  /**
   * Lives inside the FTP section's client, whose composite is the one reflowed when the FTP
   * warning row changes.
   */
  private Combo dataConnectionCombo;
  private LabeledItems<FtpDataConnectionMode> dataConnectionChoices =
    new LabeledItems<FtpDataConnectionMode>(FtpDataConnectionMode.values());
  /**
   * Row shown only while FTP over CLI is the selected transfer method; it holds the
   * slower-transfer warning and, when ftpWarningVisible is set, an info icon and a Back link.
   */
  private Composite ftpWarningPanel;
  private Label ftpWarningLabel;
  private Link ftpHelpLink;

  // cli connection section and file transfer section have controls
  // that can be individually expanded or collapsed; the sections of
  // the selected methods are expanded, the others collapsed
  private Map<CliConnectionMethod,ExpandableComposite> cliConnectionSections =
    new LinkedHashMap<CliConnectionMethod,ExpandableComposite>();
  /**
   * The SSH section is registered in both maps, under SSH and under SFTP, so either selection can
   * single it out.
   */
  private Map<FileTransferMethod,ExpandableComposite> fileTransferSections =
    new LinkedHashMap<FileTransferMethod,ExpandableComposite>();

  private Text sshPortText;
  /**
   * Extra SSH options; its values are written both by getAddress and by saveTo.
   */
  private SshButtonGroup sshOptionsPanel;
  private Text telnetPortText;
  private Text ftpPortText;

  /**
   * Last state requested for each warning row; hasWarning reports true if either is set.
   */
  private boolean routerIdWarningShown = false;
  private boolean ftpWarningShown = false;

  // initialization control
  private boolean routerExists = false;
  /**
   * When true, the info icon and Back link in the FTP warning row are shown along with it;
   * setRouterSource sets it whenever a wizard is supplied.
   */
  boolean ftpWarningVisible = false;
  /**
   * The wizard that supplied this section, or null when none was given.
   */
  NewRouterWizard routerSource;
  /**
   * Raised by loadFrom and restoreDefaults while they set widget text, so
   * RouterDetailsModifyListener skips validation; each resets it in a finally block.
   */
  boolean updatingFromModel = false;
  /**
   * One shared listener, attached to the router type combo, the router ID field and each port
   * field.
   */
  private ModifyListener modifyListener =
    new RouterDetailsModifyListener( this );

  /**
   * Constructor takes the parent page to enable sharing of common
   * functionality and validation callbacks.
   *
   * @param routerPropertiesPage may not be null
   */
  public RouterDetailsSection(
    RouterPageHost routerPropertiesPage ) {
    // Fails fast, since later methods reach the host page through this field.
    if( routerPropertiesPage == null ) {
      throw new NullPointerException( getClass().getSimpleName() +
                                      ": missing routerPropertiesPage");
    }
    this.routerPropertiesPage = routerPropertiesPage;
  }

  /**
   * Creates the components in the given parent composite.
   *
   * @param parent
   */
  public void createContents( Composite parent ) {
    // A label takes one grid column and its control spans the rest; with a host grid of 3 columns
    // each control spans 2.
    int routerColumns = routerPropertiesPage.getGridColumns() - 1;
    // Prefix for section help ids: a host help id of p gives p_sshProperties, p_telnetProperties
    // and p_ftpProperties.
    String help = routerPropertiesPage.getHelpId() + "_";

    //------------------------
    // Discovery panel

    // Creates the address entry and discovery section
    discoveryPanel = 
      new RouterConnectionSection( routerPropertiesPage );
    // Created first so the address fields occupy the top rows of the parent grid.
    discoveryPanel.createContents( parent );

    //------------------------
    // Router metadata panel

    // Router type combo
    Label label = new Label( parent, SWT.NONE );
    label.setText( "Router &type" );
    routerTypeCombo = new Combo( parent, SWT.READ_ONLY );
    GridData gridData = new GridData();
    gridData.horizontalSpan = routerColumns;
    routerTypeCombo.setLayoutData( gridData );
    String[] items = EditRouterProxy.getRouterTypeNames(null);
    routerTypeCombo.setItems( items );
    // With only one router type available it is preselected, so validatePage does not fail on an
    // empty type.
    if( routerTypeCombo.getItemCount() == 1 ) {
      routerTypeCombo.select( 0 );
    }
    HelpUtil.setHelpAndKey( routerTypeCombo,
                            routerPropertiesPage.getHelpId(), ROUTER_TYPE_KEY );
    // A type change revalidates the page, which also refreshes the router ID label.
    routerTypeCombo.addModifyListener( modifyListener );

    // Router ID
    routerTypeLabel = new Label( parent, SWT.NONE );
    routerTypeLabel.setText( Messages.RouterId );
    routerIdText = new Text( parent, SWT.SINGLE | SWT.BORDER );
    gridData = new GridData( GridData.FILL_HORIZONTAL );
    gridData.horizontalSpan = routerColumns;
    gridData.widthHint = routerPropertiesPage.convertHorizontalDLUsToPixels(200);
    routerIdText.setLayoutData( gridData );
    routerIdText.setToolTipText( "The router-id configured on the router" );
    TextSelectionHandler.attach( routerIdText );
    HelpUtil.setHelpAndKey( routerIdText,
                            routerPropertiesPage.getHelpId(), ROUTER_ID_KEY );
    // Each edit revalidates the page, including the lookup for a duplicate router ID.
    routerIdText.addModifyListener( modifyListener );
    
    //----------------------------------------
    // Router ID warning

    // this panel is hidden by default, and is only displayed when 
    // the router reports the ROUTER_ID_NOT_CONFIGURED condition
    routerIdWarningPanel = new Composite( parent, SWT.NONE );
    GridLayout layout = new GridLayout(2, false);
    routerIdWarningPanel.setLayout(layout);
    gridData = new GridData( GridData.FILL_HORIZONTAL );
    // Spans every column so the warning sits on a row of its own.
    gridData.horizontalSpan = routerPropertiesPage.getGridColumns();
    routerIdWarningPanel.setLayoutData(gridData);
    
    Label warningIcon = new Label( routerIdWarningPanel, SWT.NONE );
    warningIcon.setImage( Severities.getSeverityImage( Severity.WARNING ) );
    Link sshWarningLabel = new Link( routerIdWarningPanel, SWT.NONE );
    RouterMessage message = RouterMessage.ROUTER_ID_NOT_CONFIGURED;
    sshWarningLabel.setText( String.format( "%s.  See <a>help</a>.", 
                                            message.getMessage() ) );    
    sshWarningLabel.addSelectionListener( 
      new HelpLinkSelectionListener( this, message ) );
    // Excluded from layout while hidden so it leaves no gap; setRouterIdWarningVisible flips
    // exclude and visibility together.
    gridData.exclude = true;
    routerIdWarningPanel.setVisible(false);

    // Host name
    label = new Label( parent, SWT.NONE );
    label.setText( "&Host name" );
    hostNameText = new Text( parent, SWT.SINGLE | SWT.BORDER );
    gridData = new GridData( GridData.FILL_HORIZONTAL );
    gridData.horizontalSpan = routerColumns;
    gridData.widthHint = routerPropertiesPage.convertHorizontalDLUsToPixels(200);
    hostNameText.setLayoutData( gridData );
    hostNameText.setToolTipText( "The hostname configured on the router" );
    TextSelectionHandler.attach( hostNameText );
    HelpUtil.setHelpAndKey( hostNameText,
                            routerPropertiesPage.getHelpId(), HOST_NAME_KEY );

    // Model
    label = new Label( parent, SWT.NONE );
    label.setText( "&Model" );
    modelText = new Text( parent, SWT.SINGLE | SWT.BORDER );
    gridData = new GridData( GridData.FILL_HORIZONTAL );
    gridData.horizontalSpan = routerColumns;
    gridData.widthHint = routerPropertiesPage.convertHorizontalDLUsToPixels(200);
    modelText.setLayoutData( gridData );
    TextSelectionHandler.attach( modelText );
    modelText.setToolTipText( "The manufacturer's model for the router" );
    HelpUtil.setHelpAndKey( modelText,
                            routerPropertiesPage.getHelpId(), MODEL_KEY );

    // OS Version 
    label = new Label( parent, SWT.NONE );
    label.setText( "OS &Version" );
    osVersionText = new Text( parent, SWT.SINGLE | SWT.BORDER );
    gridData = new GridData( GridData.FILL_HORIZONTAL );
    gridData.horizontalSpan = routerColumns;
    gridData.widthHint = routerPropertiesPage.convertHorizontalDLUsToPixels(200);
    osVersionText.setLayoutData( gridData );
    TextSelectionHandler.attach( osVersionText );
    osVersionText.
      setToolTipText( "The version of the operating system found on the router" );
    HelpUtil.setHelpAndKey( osVersionText,
                            routerPropertiesPage.getHelpId(), OS_VERSION_KEY );

    // Description
    label = new Label( parent, SWT.NONE );
    label.setText( "D&escription" );
    label.setLayoutData( new GridData( GridData.VERTICAL_ALIGN_BEGINNING ) );
    descriptionText = new Text( parent, SWT.MULTI | SWT.BORDER | 
                                SWT.H_SCROLL | SWT.V_SCROLL );
    gridData = new GridData( GridData.FILL_HORIZONTAL );
    gridData.horizontalSpan = routerColumns;
    gridData.widthHint = routerPropertiesPage.convertHorizontalDLUsToPixels(200);
    // 25 vertical dialog units tall so several lines of the description are visible at once.
    gridData.heightHint = routerPropertiesPage.convertVerticalDLUsToPixels(25);
    descriptionText.setLayoutData( gridData );
    TextSelectionHandler.attach( descriptionText );
    descriptionText.
      setToolTipText( "A user description of the router, for reference" );
    HelpUtil.setHelpAndKey( descriptionText,
                            routerPropertiesPage.getHelpId(), DESCRIPTION );

    // CLI connection method
    label = new Label( parent, SWT.NONE );
    label.setText( "C&LI Connection" );
    cliConnectionCombo = new Combo( parent, SWT.READ_ONLY );
    gridData = new GridData();
    gridData.horizontalSpan = routerColumns;
    cliConnectionCombo.setLayoutData( gridData );
    cliConnectionCombo.setItems( cliConnectionChoices.getDisplayNames() );
    HelpUtil.setHelpAndKey( cliConnectionCombo,
                            routerPropertiesPage.getHelpId(), CLI_CONNECTION_KEY );
    // This combo gets a selection listener only; modifyListener is not attached to it.
    cliConnectionCombo.addSelectionListener( new RefreshSelectionListener( this ) );

    // File Transfer method
    label = new Label( parent, SWT.NONE );
    label.setText( "&File Transfer" );
    fileTransferCombo = new Combo( parent, SWT.READ_ONLY );
    gridData = new GridData();
    gridData.horizontalSpan = routerColumns;
    fileTransferCombo.setLayoutData( gridData );
    fileTransferCombo.setItems( fileTransferChoices.getDisplayNames() );
    HelpUtil.setHelpAndKey( fileTransferCombo,
                            routerPropertiesPage.getHelpId(), FILE_TRANSFER_KEY );
    fileTransferCombo.addSelectionListener( new ApplySelectionListener( this ) );

    //----------------------------------------
    // FTP over CLI warning
        
    // this panel is only displayed when FTP over CLI is the selected
    // transfer method
    ftpWarningPanel = new Composite( parent, SWT.NONE );
    layout = new GridLayout(2, false);
    ftpWarningPanel.setLayout(layout);
    gridData = new GridData( GridData.FILL_HORIZONTAL );
    gridData.horizontalSpan = routerPropertiesPage.getGridColumns();
    // Unlike the router ID row, this panel starts visible and included in layout; the first
    // updateFtpWarning call hides it unless FTP over CLI is selected.
    ftpWarningPanel.setLayoutData(gridData);

    warningIcon = new Label( ftpWarningPanel, SWT.NONE );
    warningIcon.setImage( Severities.getSeverityImage( Severity.WARNING ) );
    Link ftpWarningLabel = new Link( ftpWarningPanel, SWT.NONE );
    ftpWarningLabel.setText( "FTP over CLI can be slower.  See <a>help</a>." );    
    ftpWarningLabel.addSelectionListener( 
      new HelpSelectionListener( this, help ) );

    this.ftpWarningLabel = new Label( ftpWarningPanel, SWT.NONE );
    // Given its own GridData so updateFtpWarning can toggle exclude on it; the help link below
    // gets one for the same reason.
    this.ftpWarningLabel.setLayoutData( new GridData() );
    this.ftpWarningLabel.setImage(Severities.getSeverityImage( Severity.INFO ));
    this.ftpHelpLink = new Link( ftpWarningPanel, SWT.NONE );
    this.ftpHelpLink.setText("Press <a>Back</a> to see the reason neither SFTP nor FTP was available during discovery.");
    this.ftpHelpLink.setLayoutData( new GridData() );
    this.ftpHelpLink.addSelectionListener( 
      new CancelSelectionListener(this) );

    //------------------------
    // CLI protocols

    Composite client;

    // SSH
    client = createProtocolGroup( parent, "&SSH Properties", help + SSH_PROPERTIES_KEY, 
                                  CliConnectionMethod.SSH,
                                  FileTransferMethod.SFTP );
    // The section created just above is registered for both SSH and SFTP; its port field goes into
    // the section's two-column client.
    sshPortText = createPortField(client, "SSH Port");
    HelpUtil.setHelpAndKey( sshPortText,
                            routerPropertiesPage.getHelpId(), SSH_PORT_KEY );

    // SSH config override options, below an empty cell
    new Label( client, SWT.NONE );
    // The empty label before this fills the first column, so the options panel lands in the second
    // column of the client.
    sshOptionsPanel = new SshButtonGroup( routerPropertiesPage, discoveryPanel );
    sshOptionsPanel.createContents( client );

    // Telnet
    client = createProtocolGroup( parent, "Telnet Properties", help + TELNET_PROPERTIES_KEY, 
                                  CliConnectionMethod.TELNET, null );
    // This section is registered only as a CLI section; no file transfer method maps to it.
    telnetPortText = createPortField(client, "Telnet Port");
    HelpUtil.setHelpAndKey( telnetPortText,
                            routerPropertiesPage.getHelpId(), TELNET_PORT_KEY );

    //------------------------
    // File transfer protocols

    // FTP
    client = createProtocolGroup( parent, "FTP Properties", help + FTP_PROPERTIES_KEY, 
                                  null, FileTransferMethod.FTP );
    // This section is registered only under the FTP transfer method.
    ftpPortText = createPortField(client, "FTP Port");
    HelpUtil.setHelpAndKey( ftpPortText,
                            routerPropertiesPage.getHelpId(), FTP_PORT_KEY );
    label = new Label( client, SWT.NONE );
    label.setText("Data Connection Mode");
    // Not attached to modifyListener; in this class its value is read by saveTo.
    dataConnectionCombo = new Combo( client, SWT.READ_ONLY );
    dataConnectionCombo.setItems( dataConnectionChoices.getDisplayNames() );
    HelpUtil.setHelpAndKey( dataConnectionCombo,
                            routerPropertiesPage.getHelpId(), FTP_DATA_CONNECTION_KEY );

    //------------------------
    // Buttons section

    Button ping2Button = new Button(parent, SWT.PUSH);
    ping2Button.setText("Test c&onnection");
    gridData = 
      new GridData( SWT.END, SWT.END, false, false);
    // END alignment plus grabbing the spare width pushes the button to the right edge of a
    // full-width row.
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalSpan = routerPropertiesPage.getGridColumns();
    ping2Button.setLayoutData( gridData );
    ping2Button.addSelectionListener( new ToggleSelectionListener( this ) );
    HelpUtil.setHelpAndKey( ping2Button,
                            routerPropertiesPage.getHelpId(), TEST_CONNECTION_KEY );

  }

  /**
   * Creates a collapsible section for a protocol, registered under the
   * given CLI connection and file transfer methods.
   *
   * @param parent
   * @param groupName title of the section
   * @param help help context id of the section
   * @param cliConnectionMethod may be null
   * @param fileTransferMethod may be null
   * @return the client composite of the section
   */
  private Composite createProtocolGroup( Composite parent, String groupName, 
                                         String help,
                                         CliConnectionMethod cliConnectionMethod,
                                         FileTransferMethod fileTransferMethod ) {
    ExpandableComposite expandable;
    
    expandable = new ExpandableComposite(parent, SWT.NONE,
                                         ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT);
    expandable.setText(groupName);
    // Every section starts collapsed; updateExpandedSections later singles out the sections of the
    // selected methods.
    expandable.setExpanded(false);
    expandable.setFont(JFaceResources.getFontRegistry().
                       getBold(JFaceResources.DIALOG_FONT));
    GridData gridData = 
      new GridData(SWT.FILL, SWT.FILL, true, false, 
                   routerPropertiesPage.getGridColumns(), 1);
    // Spans the full host grid, taking horizontal but not vertical extra space.
    expandable.setLayoutData(gridData);
    expandable.addExpansionListener( new ExpansionStateListener( this, parent ) );
    PlatformUI.getWorkbench().getHelpSystem().setHelp( expandable, help);

    // A null method leaves the section out of that map, so no selection of that kind can single it
    // out.
    if( cliConnectionMethod != null ) {
      cliConnectionSections.put( cliConnectionMethod, expandable );
    }
    if( fileTransferMethod != null ) {
      fileTransferSections.put( fileTransferMethod, expandable );
    }
    
    // The client holds label and field pairs in two columns; callers add to it through the
    // returned composite.
    Composite client = new Composite(expandable, SWT.NONE);
    client.setFont(parent.getFont());
    client.setLayout(new GridLayout(2, false));
    expandable.setClient(client);

    return client;
  }

  /**
   * Adds a label and a narrow text field as one row of a two-column section client; the field is
   * hooked to modifyListener so port edits revalidate the page.
   */
  private Text createPortField(Composite client, String groupName) {
    Label port = new Label(client, SWT.NONE);
    port.setText(groupName);
    Text text = new Text(client, SWT.SINGLE | SWT.BORDER);
    GridData portGridData = new GridData(SWT.BEGINNING);
    // 100 horizontal dialog units, half the width hint of the top-section fields.
    portGridData.widthHint = routerPropertiesPage.convertHorizontalDLUsToPixels(100);
    portGridData.horizontalSpan = 1;
    text.setLayoutData(portGridData);
    text.addModifyListener(modifyListener);
    TextSelectionHandler.attach( text );
    return text;
  }

  //========================================
  // RouterDetailsPage APIs

  private void updateRouterTypeLabel() {
    // Resolves the combo's display name to a type key and then to a RouterType, so callers make
    // sure the combo is not empty first.
    RouterType routerType = getRouterType();
    // The label text comes from the message bundle under the type's label key, so the router ID
    // label follows the selected type.
    routerTypeLabel.setText(Messages.getBundle().getString(routerType.getLabelKey()));
  }
  
  /**
   * Shows the warning row exactly when the router carries a ROUTER_ID_NOT_CONFIGURED device
   * message.
   */
  final void applyRouterIdWarning(Router router) {
    setRouterIdWarningVisible( 
      router.hasDeviceMessage(RouterMessage.ROUTER_ID_NOT_CONFIGURED) );
  }

  /**
   * Touches layout and reflows only when visibility actually changes, but always records the
   * requested state for hasWarning.
   */
  private void setRouterIdWarningVisible( boolean routerIdWarning ) {
    if( routerIdWarning != routerIdWarningPanel.getVisible() ) {
      routerIdWarningPanel.setVisible( routerIdWarning );
      GridData gridData = (GridData)routerIdWarningPanel.getLayoutData();
      gridData.exclude = !routerIdWarning;
      // Reflow is needed because flipping exclude changes which rows the grid lays out.
      ScrollLayouts.reflowScrolled( routerIdWarningPanel );
    }
    routerIdWarningShown = routerIdWarning;
  }

  /**
   * Shows the FTP warning row when FTP over CLI is selected and hides it otherwise, recomputing
   * the row's layout only on a change.
   */
  final void updateFtpWarning() {
    boolean fileTransferEnum;

    fileTransferEnum = 
      (FileTransferMethod.FTP_OVER_CLI == getFileTransferMethod());

    if( fileTransferEnum != ftpWarningPanel.getVisible() ) {
      ftpWarningPanel.setVisible( fileTransferEnum );
      GridData gridData;
      gridData = (GridData)ftpWarningPanel.getLayoutData();
      gridData.exclude = !fileTransferEnum;
      // The info icon and Back link follow ftpWarningVisible, and are re-evaluated here only when
      // the row's own visibility changes.
      ftpWarningLabel.setVisible( ftpWarningVisible );
      gridData = (GridData)ftpWarningLabel.getLayoutData();
      gridData.exclude = !ftpWarningVisible;
      ftpHelpLink.setVisible( ftpWarningVisible );
      gridData = (GridData)ftpHelpLink.getLayoutData();
      gridData.exclude = !ftpWarningVisible;
      ScrollLayouts.reflowScrolled( dataConnectionCombo.getParent() );
    }
    // Recorded on every call so hasWarning reflects the current selection.
    ftpWarningShown = fileTransferEnum;
  }

  final void updateExpandedSections() {
    // collect all sections
    Set<ExpandableComposite> toggled = new LinkedHashSet<ExpandableComposite>();
    toggled.addAll( cliConnectionSections.values() );
    toggled.addAll( fileTransferSections.values() );

    // toggle the selected CLI connection protocol
    CliConnectionMethod cliConnectionMethod = getCliConnectionMethod();
    // With no selected CLI method, no CLI section is singled out and every CLI section falls into
    // the false pass below.
    if( cliConnectionMethod != null ) {
      ExpandableComposite section = 
        cliConnectionSections.get(cliConnectionMethod);
      ExpandableCompositeUtil.notifyLabelsOnToggle( section, true );
      // Removing the section keeps the final loop from passing false for it; with SSH and SFTP
      // both selected the second remove finds nothing.
      toggled.remove(section);
    }

    // toggle the selected file transfer protocol
    FileTransferMethod fileTransferMethod = getFileTransferMethod();
    if( fileTransferMethod != null ) {
      ExpandableComposite section = 
        fileTransferSections.get(fileTransferMethod);
      ExpandableCompositeUtil.notifyLabelsOnToggle( section, true );
      toggled.remove(section);
    }
    
    // toggle all the other sections off
    for( ExpandableComposite section : toggled ) {
      ExpandableCompositeUtil.notifyLabelsOnToggle( section, false );
    }
  }

  /**
   * Validates the current state of the page.
   *
   * @param validateAddress
   *          if <code>true</code> the address entry of the discovery
   *          panel is validated as well
   * 
   * @return isPageComplete
   */
  public boolean validatePage( boolean validateAddress ) {
    // Address checks come first and only on request; a failing address returns false without this
    // method setting a message or valid state.
    if( validateAddress ) {
      //----------------------------------------
      // Delegate discovery validation to helper
      
      if( !discoveryPanel.isValid() ) {
        return false;
      }
    }
      
    // router type = non-empty string
    if( Strings.isEmpty( routerTypeCombo.getText() )) {
      setErrorMessage( "Set the router type for this router" );
      return setPageValid(false);
    }
    // Runs only once the combo is known to be non-empty, since updateRouterTypeLabel resolves the
    // selected type.
    updateRouterTypeLabel();

    // id = non-empty string
    if( Strings.isEmpty( getRouterId() ) ) {
      // An existing router gets a message about configuring the ID; a new one is asked to enter a
      // unique value.
      if( routerExists ) {
        setErrorMessage( "A Router Id needs to be configured for this router" );
      } else {
        setErrorMessage( "Enter a unique value for the Router Id" );
      }
      return setPageValid(false);
    }
    Router preexisting;
    try {
      // Looks up any known router with this ID; an IllegalArgumentException counts as no match and
      // is logged at debug, while a RouterException blocks the page with its message.
      RouterManager rm = RouterManager.getOrDiscoverInstance();
      preexisting = rm.getRouterById( getRouterId() );
    } catch( IllegalArgumentException exc ) {
      LogUtil.logDebug( logger, exc );
      preexisting = null;
    } catch( RouterException exc ) {
      setErrorMessage( exc.getLocalizedMessage() );
      return setPageValid(false);
    }
    // protect against assigning the router ID of a router we already
    // know about, which would create an inconsistent state
    if( (preexisting != null) && !preexisting.equals( routerPropertiesPage.getRouter() ) ) {
      // duplicate router ID
      IPath preexistingPath = preexisting.getRouterResource().getFullPath();
      // Example: a workspace path /proj/edge1.router becomes proj/edge1.router here and proj/edge1
      // after the strip below.
      preexistingPath = preexistingPath.makeRelative();
      String message = preexistingPath.toString();
      // Keeps length minus 6 minus 1 characters, dropping the extension and its dot; other
      // extensions stay in the message.
      if( "router".equalsIgnoreCase( preexistingPath.getFileExtension() ) ) {
        message = message.substring( 0, 
                                     message.length() - "router".length() - 1 );
      }
      setErrorMessage(
        String.format( "Router ID \"%s\" is already known, at %s", 
                       getRouterId(), message ) );
      // The router currently being edited may keep its own ID; only a different router with the
      // same ID blocks the page.
      return setPageValid(false);
    }

    // -------------------------------------
    // Port fields

    if( !validatePort(sshPortText, "SSH Port") ) return false;
    // Like the SSH check just above, each port check sets its own message and page state and stops
    // at the first bad field.
    if( !validatePort(telnetPortText, "Telnet Port") ) return false;
    if( !validatePort(ftpPortText, "FTP Port") ) return false;

    //------------------------
    // Valid

    setErrorMessage(null);
    // Reached only when every check passed; the null message clears any earlier error.
    return setPageValid(true);
  }

  /**
   * Returns true if the discovery panel has a valid address entry.
   * 
   * @return whether the address entry is valid
   */
  public boolean isAddressReady() {
    return discoveryPanel.isValid();
  }

  /**
   * Accepts any integer from 0 to 65535; empty, non-numeric and out-of-range text share one
   * message, since range failures are rethrown as NumberFormatException. For example 70000 and -1
   * both fail and 22 passes.
   */
  private boolean validatePort( Text portField, String groupName ) {
    try {
      int value = Integer.parseInt(portField.getText());
      if( value < 0 || value > 65535 ) {
        throw new NumberFormatException( portField.getText() );
      }
    } catch( NumberFormatException exc ) {
      setErrorMessage( 
        String.format( "%s must be a positive integer, 0-%d",
                       groupName, 65535 ) );
      // setPageValid(false) returns false, which the caller passes on.
      return setPageValid(false);
    }
    return true;
  }
  
  /**
   * Returns the data defining the router address
   * 
   * @return the data defining the router address
   */
  public Router getAddress() {
    // createProperties yields a Router holding the address data; the SSH options are added to the
    // same object next.
    Router router = discoveryPanel.createProperties();
    // The SSH private key is part of the address, as on the discovery page.
    sshOptionsPanel.saveProperties( router );
    return router;
  }

  /**
   * Reads the flags recorded by setRouterIdWarningVisible and updateFtpWarning, so it reflects the
   * last load or method selection.
   */
  public boolean hasWarning() {
    return routerIdWarningShown || ftpWarningShown;
  }

  /**
   * Copies the widget values into the router: address data through the discovery panel, metadata
   * through setters, and ports plus FTP data mode into the local property bag; port text is parsed
   * again, so validatePage should have passed first.
   */
  public void saveTo( Router router ) {
    PropertyBag bag = router.getLocalProperties();
    this.discoveryPanel.storeProperties( router );
    router.setDeviceType( getRouterTypeKey() );
    router.setRouterId( getRouterId() );
    router.setHostName( getHostName() );
    router.setOperatingSystemVersion( osVersionText.getText() );
    router.setModel( modelText.getText() );
    router.setDescription( descriptionText.getText() );
    router.setCliConnectionMethod( getCliConnectionMethod() );
    router.setFileTransferMethod( getFileTransferMethod() );
    savePort(sshPortText, SSH_PORT_KEY, bag );
    sshOptionsPanel.saveProperties( router );
    savePort(telnetPortText, TELNET_PORT_KEY, bag );
    savePort(ftpPortText, FTP_PORT_KEY, bag );
    // Stored by its property value name under the literal ftpDataConnectionMode, the same name
    // loadFrom reads back.
    FtpDataConnectionMode ftpDataConnection = 
      dataConnectionChoices.fromDisplayName(this.dataConnectionCombo.getText());
    bag.setProperty( new StringProperty( "ftpDataConnectionMode", 
                                         ftpDataConnection.getPropertyValueName() ) );
  }

  public String getRouterId() {
    return routerIdText.getText();
  }
  public String getHostName() {
    return hostNameText.getText();
  }
  /**
   * An empty combo yields null, which getRouterType passes on to RouterTypes.forDeviceType.
   */
  private String getRouterTypeKey() {
    String routerTypeText = routerTypeCombo.getText();
    if( Strings.isNotEmpty( routerTypeText )) {
      return EditRouterProxy.getTypeForName(routerTypeText);
    }
    return null;
  }
  public RouterType getRouterType() {
    return RouterTypes.forDeviceType(getRouterTypeKey());
  }
  private CliConnectionMethod getCliConnectionMethod() {
    return cliConnectionChoices.fromDisplayName(cliConnectionCombo.getText());
  }
  private FileTransferMethod getFileTransferMethod() {
    return fileTransferChoices.fromDisplayName(fileTransferCombo.getText());
  }
  /**
   * Parses the text and writes it back as a decimal string, so 022 is stored as 22; non-numeric
   * text throws NumberFormatException, which validatePort catches first when validation ran.
   */
  private static void savePort(Text port, String groupName, PropertyBag bag) {
    int portText = new Integer(port.getText()).intValue();
    String propertyName = portText + "";
    bag.setProperty( new StringProperty( groupName, propertyName ) );
  }

  /**
   * Clears any information message, such as the connection test notice, before setting the error;
   * a null message clears the error too.
   */
  final void setErrorMessage(String message) {
    routerPropertiesPage.setMessage(null, IMessageProvider.NONE);
    routerPropertiesPage.setErrorMessage(message);
  }

  /**
   * Returns its argument so validation paths can end with a single return statement.
   */
  private boolean setPageValid(boolean valid) {
    routerPropertiesPage.setValid(valid);
    return valid;
  }

  //----------------------------------------
  // Configuration

  /**
   * Load data from the defaults and the given router
   * 
   * @param router
   */
  public void loadFrom( Router router ) {
    // Suppresses modify-driven validation while fields are filled; the finally block resets it
    // even if loading throws.
    updatingFromModel = true;
    try {
      IPreferenceStore store = RalletixUi.getDefault().getPreferenceStore();
      PropertyBag bag = router.getLocalProperties();
      
      this.discoveryPanel.loadProperties( router );

      // Metadata fields are editable only for a temporary router that is not marked as existing;
      // the description field is never made read-only here.
      boolean editable = router.isTemporary() && !routerExists;
      
      // router type, from router
      if( Strings.isNotEmpty( router.getDeviceType() ) ) {
        // The stored device type key is converted to the combo's display name.
        routerTypeCombo.setText(EditRouterProxy.getNameForType(router.getDeviceType()));
        updateRouterTypeLabel();
      } else {
        // A blank combo is what validatePage reports as a missing router type.
        routerTypeCombo.setText( "" );
      }
      routerTypeCombo.setEnabled( editable );

      // router id, from router
      String routerId = router.getRouterId();
      if( routerId == null ) {
        // Null values from the router are shown as empty text; host name, model, OS version and
        // description follow the same pattern.
        routerId = "";
      }
      routerIdText.setText(routerId);
      routerIdText.setEditable( editable );
      // Shows or hides the router ID warning from the router's device messages.
      applyRouterIdWarning( router );

      // host name, from router
      String hostName = router.getHostName();
      if( hostName == null ) {
        hostName = "";
      }
      hostNameText.setText(hostName);
      hostNameText.setEditable( editable );
      
      // model, from router
      String model = router.getModel();
      if( model == null ) {
        model = "";
      }
      modelText.setText(model);
      modelText.setEditable( editable );
      
      // OS version, from router
      String osVersion = router.getOperatingSystemVersion();
      if( osVersion == null ) {
        osVersion = "";
      }
      osVersionText.setText(osVersion);
      osVersionText.setEditable( editable );
      
      // description, from router
      String description = router.getDescription();
      if( description == null ) {
        description = "";
      }
      descriptionText.setText(description);

      // cli connection, from router, else from store
      CliConnectionMethod connectionMethod; 
      connectionMethod = router.getCliConnectionMethod();
      if( connectionMethod == null ) {
        // Falls back to the preference default, which must be an exact enum constant name or
        // valueOf throws IllegalArgumentException.
        connectionMethod = 
          CliConnectionMethod.valueOf( store.getString( CLI_CONNECTION_KEY ) );
      }
      cliConnectionCombo.setText( connectionMethod.getDisplayName() );

      // file transfer, from router, else from store
      FileTransferMethod fileTransferMethod = router.getFileTransferMethod();
      if( fileTransferMethod == null ) {
        // Same fallback as the CLI method, with the same need for an exact enum constant name.
        fileTransferMethod = 
          FileTransferMethod.valueOf( store.getString( FILE_TRANSFER_KEY ) );
      }
      fileTransferCombo.setText( fileTransferMethod.getDisplayName() );

      // ssh port, from property bag or store
      loadPort( sshPortText, SSH_PORT_KEY, bag, store );

      // ssh advanced options, from router
      this.sshOptionsPanel.loadProperties( router );

      // telnet port, from property bag or store
      loadPort( telnetPortText, TELNET_PORT_KEY, bag, store );

      // ftp port, from property bag or store
      loadPort( ftpPortText, FTP_PORT_KEY, bag, store );
      // The preference value is only the default; a property in the router's bag takes its place.
      String defaultFtpDataConnection = 
        store.getString("ftpDataConnectionMode");
      String value = 
        bag.getProperty( "ftpDataConnectionMode", defaultFtpDataConnection);
      FtpDataConnectionMode ftpDataConnection = 
        FtpDataConnectionMode.forName(value);
      this.dataConnectionCombo.
        setText( ftpDataConnection.getDisplayName() );

      // Run last, once both combos hold their final values, so the warning row and sections match
      // the loaded methods.
      updateFtpWarning();
      updateExpandedSections();
    } finally {
      updatingFromModel = false;
    }
  }

  /**
   * Resets connection timeout, methods, ports and FTP data mode to preference values, leaving
   * router ID, host name, model, OS version and description untouched.
   */
  public void restoreDefaults() {
      updatingFromModel = true;
      try {
      RalletixUi activator = RalletixUi.getDefault();
      IPreferenceStore store = activator.getPreferenceStore();

      discoveryPanel.resetConnectionTimeout();

      CliConnectionMethod defaultConnectionMethod = 
        CliConnectionMethod.valueOf( store.getString( CLI_CONNECTION_KEY ) );
      this.cliConnectionCombo.setText( defaultConnectionMethod.getDisplayName() );

      FileTransferMethod defaultTransferMethod = 
        FileTransferMethod.valueOf( store.getString( FILE_TRANSFER_KEY ) );
      this.fileTransferCombo.setText( defaultTransferMethod.getDisplayName() );

      // A null bag makes loadPort use the store value alone.
      loadPort(this.sshPortText, SSH_PORT_KEY, null, store);
      loadPort(this.telnetPortText, TELNET_PORT_KEY, null, store);
      loadPort(this.ftpPortText, FTP_PORT_KEY, null, store);
      String defaultFtpDataConnection = 
          store.getString("ftpDataConnectionMode");
        FtpDataConnectionMode ftpDataConnection = 
          FtpDataConnectionMode.forName(defaultFtpDataConnection);
        this.dataConnectionCombo.
          setText( ftpDataConnection.getDisplayName() );
      // Hides the router ID warning, which also clears its flag for hasWarning.
      setRouterIdWarningVisible(false);
      updateFtpWarning();
      } finally {
        updatingFromModel = false;
      }
    }
  
  /**
   * Starts from the store's integer and passes it to bag.getIntProperty as the default when a bag
   * is given; e.g. store 22 and bag sshPort 2222 show 2222.
   */
  private static void loadPort(Text portText, String groupName, 
                               PropertyBag bag, IPreferenceStore store) {
    int value = store.getInt(groupName);
    if( bag != null ) {
      value = bag.getIntProperty(groupName, value);
    }
    portText.setText(String.valueOf(value));
  }

  public void commitDiscovery() {
    discoveryPanel.setFocus();
  }

  //========================================
  // Router factory APIs
  
  public void setRouterSource(NewRouterWizard newRouterWizard) {
    this.routerSource = newRouterWizard;
    // A supplied wizard marks the router as existing, which changes the empty-ID message and locks
    // metadata fields in loadFrom, and enables the FTP row's info icon and Back link.
    this.routerExists = (newRouterWizard != null);
    ftpWarningVisible = routerExists;
  }

  /**
   * Changes routerExists alone, leaving ftpWarningVisible and routerSource as they are.
   */
  public void setRouterExists(boolean b) {
    this.routerExists = b;
  }

  /**
   * Creates the router resource and fills it in one step: progress gets three ticks, one for
   * creating the RouterManager and two for saving. If saveTo or save throws, the new router is
   * deleted from the workspace, a deletion failure is only logged, and the original exception
   * propagates.
   */
  public Router createRouter( IFile routerFile, IProgressMonitor monitor ) throws CoreException, InterruptedException {
    Router router = null;
    SubMonitor progress = SubMonitor.convert( monitor, 3 );
    RouterManager manager = 
      RouterManager.createInstance( progress.newChild(1) );
    // After the first tick, the remaining two go to router.save.
    progress.setWorkRemaining(2);
    router = manager.createRouter( routerFile, getRouterId(), getRouterTypeKey() );
    boolean success = false;
    try {
      saveTo(router);
      router.save(progress);
      success = true;
    } finally {
      if( !success ) {
        try {
          router.deleteFromWorkspace( null );
        } catch( Exception exc ) {
          RalletixUi.log( logger, LogLevel.ERROR, exc );
        }
      }
    }
    return router;
  }

  //========================================
  // Private APIs

  /**
   * Implements the ping test.
   */
  void testConnection() {
    // Full validation, address included, must pass first; its messages explain any failure.
    if( !validatePage(true) ) {
      return;
    }

    RouterManager rm = RouterManager.getOrDiscoverInstance();
    // A router built from the current address is filled with every form value, so the test uses
    // the unsaved edits.
    Router router = rm.createDetachedRouter(this.discoveryPanel.getAddress());
    saveTo( router );
    IRunnableWithProgress testConnectionRunnable = 
      new DetailsConnectionTestRunnable( this, router );
    
    this.routerPropertiesPage.setErrorMessage( null );
    // Shown while the test runs; setErrorMessage clears it when a failure is reported.
    this.routerPropertiesPage.setMessage( "Testing connection...", IMessageProvider.INFORMATION );
    try {
      // Runs forked and cancelable in the host's runnable context; a failure inside the runnable
      // arrives wrapped in InvocationTargetException, whose target is formatted for the error
      // message.
      routerPropertiesPage.getRunnableContext().run( true, true, testConnectionRunnable );
    } catch( InvocationTargetException exc ) {
      String message = ExceptionFormatter.format( exc.getTargetException() );
      setErrorMessage( message );
      RalletixUi.log( logger, LogLevel.ERROR, message, exc );
    } catch( InterruptedException exc ) {
      // logged for completeness, not user-visible
      RalletixUi.log( logger, LogLevel.INFO, "Connection test cancelled", exc );
    }
  }

}
