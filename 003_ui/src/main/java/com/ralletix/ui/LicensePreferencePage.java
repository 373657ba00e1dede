/*
 * Shows whether a valid license is installed and lets the user install a license file.
 * createContents builds a status icon and text, an install button, a hidden help panel, a
 * collapsible Details section, and hidden restart and error log panels, then calls
 * updateLicenseStatus to fill them. updateLicenseStatus re-runs license validation and shows or
 * hides those widgets by the outcome; chooseLicenseFile installs a chosen file and then calls it
 * again. Small listener classes hold the page and call back into its package-private fields and
 * methods, so createContents must run before any listener fires.
 */
package com.ralletix.ui;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ContentReader;
import com.ralletix.core.CoreLog;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.License;
import com.ralletix.core.LicenseException;
import com.ralletix.core.LogLevel;
import com.ralletix.core.Severity;
import com.ralletix.core.Strings;

public class LicensePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
  public final static String PAGE_ID = LicensePreferencePage.class.getName();
  public static final String INSTALL_LICENSE = "installLicense";
  public static final String DETAILS = "details";

  final static Logger logger = LoggerFactory.getLogger(LicensePreferencePage.class);
  
  private Composite parent;
  private Label statusLabel;
  private Text messageText;
  /**
   * Set by updateLicenseStatus to the latest status text; chooseLicenseFile logs it after an
   * install.
   */
  String statusMessage;
  /**
   * Holds the last validation exception only when it wraps a different cause; cleared at the start
   * of each updateLicenseStatus.
   */
  LicenseException validationError;
  private Composite helpPanel;
  private GridData helpPanelData;
  /**
   * Help id of the last validation error, or null when the license is valid or the error has none;
   * read by LicenseHelpListener.
   */
  String helpContextId;
  private Text detailsText;
  private ExpandableComposite detailsSection;
  private Composite restartPanel;
  private Composite errorLogPanel;

  @Override
  protected Control createContents(Composite parent) {
    // Kept so that updateLicenseStatus can lay out the whole page tree again after changing
    // visibility.
    this.parent = parent;
    
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    panel.setLayout(gridLayout);
    PlatformUI.getWorkbench().getHelpSystem().setHelp(panel, getHelpId());
    
    Composite message = new Composite(panel, SWT.NONE);
    message.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    message.setLayout(gridLayout);
    statusLabel = new Label(message, SWT.NONE);
    // A read-only multi-line text rather than a label, so status text with line breaks shows in
    // full and can be selected and copied.
    messageText = new Text(message, SWT.MULTI);
    messageText.setEditable(false);
    
    Button button = new Button(panel, SWT.PUSH);
    button.setText("&Install license file");
    button.setLayoutData(new GridData(SWT.END, SWT.END, false, false));
    HelpUtil.setHelpAndKey(button, getHelpId(), INSTALL_LICENSE);
    button.addSelectionListener(new InstallLicenseListener(this));
    
    helpPanel = new Composite(panel, SWT.NONE);
    helpPanelData = new GridData(SWT.FILL, SWT.NONE, true, false);
    // exclude takes the hidden help panel out of the grid so it leaves no gap; updateLicenseStatus
    // changes exclude together with visibility.
    helpPanelData.exclude = true;
    helpPanel.setLayoutData(helpPanelData);
    gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 10;
    helpPanel.setLayout(gridLayout);
    
    helpPanel.setVisible(false);
    Label label = new Label(helpPanel, SWT.NONE);
    label.setImage(Severities.getSeverityImage(Severity.INFO));
    Link link = new Link(helpPanel, SWT.NONE);
    link.setText("Additional <a>help</a> is available for this message");
    link.addSelectionListener(new LicenseHelpListener(this));
    
    detailsSection = new ExpandableComposite(panel, SWT.NONE,
                                             ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT);
    detailsSection.setText("&Details");
    detailsSection.setExpanded(false);
    detailsSection.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
    detailsSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
    // Expanding changes the section's height, so the listener lays out panel again to reposition
    // the panels below it.
    detailsSection.addExpansionListener(new ExpansionRelayoutListener(this, panel));
    
    Composite detail = new Composite(detailsSection, SWT.NONE);
    detail.setFont(panel.getFont());
    detail.setLayout(new GridLayout(1, false));
    // setClient makes detail the part that is shown and hidden when the twistie is toggled.
    detailsSection.setClient(detail);
    detailsText = new Text(detail, SWT.MULTI);
    detailsText.setEditable(false);
    HelpUtil.setHelpAndKey(detailsText, getHelpId(), DETAILS);
    
    restartPanel = new Composite(panel, SWT.NONE);
    GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
    restartPanel.setLayoutData(layoutData);
    gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 10;
    restartPanel.setLayout(gridLayout);

    restartPanel.setVisible(false);
    label = new Label(restartPanel, SWT.NONE);
    label.setImage(Severities.getSeverityImage(Severity.WARNING));
    link = new Link(restartPanel, SWT.NONE);
    link.setText("Please <a>restart</a> Ralletix for the license to take effect");
    link.addSelectionListener(new RestartListener(this));

    errorLogPanel = new Composite(panel, SWT.NONE);
    // Grabbing extra vertical space with bottom alignment pushes the error log link to the bottom
    // of the page.
    layoutData = new GridData(SWT.FILL, SWT.BOTTOM, true, true);
    errorLogPanel.setLayoutData(layoutData);
    gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 10;
    errorLogPanel.setLayout(gridLayout);
    
    errorLogPanel.setVisible(false);
    label = new Label(errorLogPanel, SWT.NONE);
    label.setImage(Severities.getSeverityImage(Severity.INFO));
    link = new Link(errorLogPanel, SWT.NONE);
    link.setText("Details of any licensing errors can also be seen in the <a>Error Log view</a>");
    link.addSelectionListener(new ErrorLogLinkListener(this));

    // Every widget that updateLicenseStatus reads exists by this point, so the page opens showing
    // the current status.
    updateLicenseStatus();
    
    return panel;
  }
  
  public void init(IWorkbench workbench) {
  }
  
  /**
   * updates page in light of current validation status
   */
  final void updateLicenseStatus() {
    // The YES and NO images come from the plugin image registry; validation passes when
    // License.validate returns without a LicenseException.
    ImageRegistry imageReg = RalletixUi.getDefault().getImageRegistry();
    String statusTooltip = null;
    try {
      // Cleared first so that a stale error from an earlier check is never logged after a
      // successful one.
      validationError = null;
      License.validate();
      statusLabel.setImage(imageReg.get("YES"));
      Date exp = License.getExpiryDate();
      // A null expiry date means a license without an end date; otherwise the date is formatted in
      // the default locale's short style.
      if (exp != null) {
        statusMessage = String.format("Valid license found, expires %s",
                                      DateFormat.getDateInstance(DateFormat.SHORT).format(exp));
      } else {
        statusMessage = "Valid license found, license does not expire";
      }
      helpContextId = null;
      helpPanel.setVisible(false);
      helpPanelData.exclude = true;
      // The restart prompt appears only on success, and only when the license layer reports that a
      // restart is needed.
      restartPanel.setVisible(License.isRestartRequired());
      errorLogPanel.setVisible(false);
    } catch (LicenseException e1) {
      LicenseException ex = e1;
      // Only exceptions that wrap another cause are kept for chooseLicenseFile to log; the message
      // and tooltip are still shown for every failure.
      if (ex.getCause() != null && ex.getCause() != ex) {
        validationError = ex;
      }
      statusLabel.setImage(imageReg.get("NO"));
      statusMessage = ExceptionFormatter.format(ex);
      statusTooltip = ex.getDetail();
      // The help link panel is shown, and included in the layout, only when the exception carries
      // a help context id.
      if (ex.hasHelpContext()) {
        helpContextId = ex.getHelpContextId();
        helpPanel.setVisible(true);
        helpPanelData.exclude = false;
      } else {
        helpContextId = null;
        helpPanel.setVisible(false);
        helpPanelData.exclude = true;
      }
      restartPanel.setVisible(false);
      errorLogPanel.setVisible(true);
    }
    messageText.setText(statusMessage);
    messageText.setToolTipText(statusTooltip);
    
    // The Details section is hidden when the status details are empty, but its text is replaced
    // either way.
    String text = License.getStatusDetails();
    detailsSection.setVisible(Strings.isNotEmpty(text));
    detailsText.setText(text);
    
    // Both true arguments force a layout of all descendants, which is needed because panel
    // visibility, exclude flags and texts changed.
    parent.layout(true, true);
  }

  final void chooseLicenseFile() {
    // SWT.SINGLE limits the choice to one file; the dialog starts in the user's home directory and
    // lists *.lic files.
    FileDialog fd = new FileDialog(getShell(), SWT.OPEN | SWT.SINGLE);
    fd.setText("Select license file");
    fd.setFilterPath(System.getProperty("user.home"));
    fd.setFilterExtensions(new String[] { "*.lic" });
    String resultPath;
    // Only a non-empty returned path continues; open returns null when the dialog is cancelled.
    if (Strings.isNotEmpty(resultPath = fd.open())) {
      final String path = resultPath;
      setErrorMessage(null);
      byte[] data = null;
      try {
        data = ContentReader.readBytes(new File(path), null);
      } catch (IOException e) {
        RalletixUi.log(CoreLog.logger, LogLevel.ERROR, "Failed to read license file", e);
        setErrorMessage(ExceptionFormatter.format(e));
        // A read failure stops here, leaving the installed license and the page status unchanged.
        return;
      }
      CoreLog.logger.info("Installing license ({} bytes)", data.length);
      try {
        License.install(data);
      } catch (Exception e) {
        RalletixUi.log(CoreLog.logger, LogLevel.ERROR, "Failed to install license", e);
        setErrorMessage(ExceptionFormatter.format(e));
      }
      // Validating again after the install refreshes every status widget and sets validationError,
      // which is logged next.
      updateLicenseStatus();
      if (validationError != null) {
        RalletixUi.log(CoreLog.logger, LogLevel.ERROR, "Failed to validate license", validationError);
      }
      CoreLog.logger.info("Licensing message: {}", statusMessage);
      CoreLog.logger.info("Licensing detail: {}", License.getStatusDetails());
      setMessage("License file replaced", INFORMATION);
    }
  }

  private static String getHelpId() {
    return "com.ralletix.ui.licensing_preferences";
  }

  // ----------------------------------------------------------------------------------------------
  
  private void installLicenseFile(String path) {
    // Runs the same read, install and refresh steps as chooseLicenseFile, for a path that is
    // already known.
    byte[] data = null;
    setErrorMessage(null);
    try {
      data = ContentReader.readBytes(new File(path), null);
    } catch (IOException e) {
      RalletixUi.log(CoreLog.logger, LogLevel.ERROR, "Failed to read license file", e);
      setErrorMessage(ExceptionFormatter.format(e));
      return;
    }
    CoreLog.logger.info("Installing license ({} bytes)", data.length);
    try {
      License.install(data);
    } catch (Exception e) {
      RalletixUi.log(CoreLog.logger, LogLevel.ERROR, "Failed to install license", e);
      setErrorMessage(ExceptionFormatter.format(e));
    }
    updateLicenseStatus();
    if (validationError != null) {
      RalletixUi.log(CoreLog.logger, LogLevel.ERROR, "Failed to validate license", validationError);
    }
    CoreLog.logger.info("Licensing message: {}", statusMessage);
    CoreLog.logger.info("Licensing detail: {}", License.getStatusDetails());
    setMessage("License file replaced", INFORMATION);
  }
}
