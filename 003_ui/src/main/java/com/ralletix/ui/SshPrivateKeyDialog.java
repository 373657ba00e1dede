package com.ralletix.ui;

import com.jcraft.jsch.Identity;
import com.ralletix.core.IdentityFactory;
import com.ralletix.core.LogUtil;
import com.ralletix.core.PropertyBag;
import com.ralletix.core.Strings;

import java.io.File;

import org.bouncycastle.util.encoders.Base64;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accept an SSH private key and its optional passphrase from the user. Give immediate
 * feedback if the passphrase does not decode the key. Provide the
 * public key for input to a router.
 * 
 */
public class SshPrivateKeyDialog extends SelectionStatusDialog {
   /**
    * The text-widget size in dialog units.
    */
   private static final int TEXT_WIDTH_DLU = 300;

   /**
    * The {@link Router} property under which the private key will be saved.
    */
   public static final String PRIVATE_KEY_PROPERTY = "sshPrivateKey";

   /**
    * The help key of the passphrase field.
    */
   public static final String PASSPHRASE_PROPERTY = "sshPassphrase";

   /**
    * The help key of the field displaying the public key (never
    * saved).
    */
   public static final String PUBLIC_KEY_PROPERTY = "sshPublicKey";

   /**
    * The help key of the button that will load text from a key file.
    * (never saved)
    */
   public static final String LOAD_FROM_FILE_PROPERTY = "loadFromFile";

	/**
	 * The logger.
	 */
	static final Logger logger = LoggerFactory.getLogger(SshPrivateKeyDialog.class);

	/**
	 * The button group whose button opens this dialog.
	 */
	private final SshButtonGroup sshButtons;
	
	/**
	 * The private key or null if none set.
	 */
	private String privateKey;
	
	/**
	 * The private key text field.
	 */
	Text privateKeyText;
	
	/**
	 * The passphrase (which may be null) or null if none set.
	 */
	private String passphrase;
	
	/**
	 * The key passphrase text field.
	 */
	Text passphraseText;
	
	/**
	 * The public key part of the key text field.
	 */
	Text publicKeyText;

   /**
    * A handle to the status panel.
    */
   StatusPanel statusDisplay = new StatusPanel();

   /**
    * The status panel has information that should be displayed. When true, do
    * not clear it.
    */
   boolean hasStatus;

	/**
	 * Initialize in preparation for displaying the dialog.
	 * @param parentShell the parent shell to attach to
   * @param sshButtons the button group whose button opens this dialog
	 */
	public SshPrivateKeyDialog(Shell parentShell, SshButtonGroup sshButtons) {
		// The button group is required because closing the dialog with OK refreshes the private
		// key button in it.
		super(parentShell);
		if (sshButtons == null) {
			throw new NullPointerException(getClass().getSimpleName()
         + ": missing sshButtons");
		}
		this.sshButtons = sshButtons;
		setHelpAvailable(true);
		setTitle("SSH Private Key");
	}

	/**
	 * Called after the shell has been constructed.
	 */
	@Override
	public void create() {
		super.create();
	}

	/**
	 * Populate the dialog area.
	 * @param parent the parent control
	 * @return the child control
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
			getHelpContextId());

		// Prepare the text entry panel.
		Composite entryPanel = new Composite(composite, SWT.NONE);
		entryPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout1 = new GridLayout();
		layout1.numColumns = 3;
		layout1.marginWidth = 0;
		layout1.marginHeight = 0;
		entryPanel.setLayout(layout1);

		// The private key.
		Label privateKeyLabel = new Label(entryPanel, SWT.NULL);
		privateKeyLabel.setText("Private &Key");
		privateKeyLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		// The key text spans two columns of the three-column grid; the passphrase row uses the
		// label, field and load button, one per column.
		privateKeyText = new Text(entryPanel, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		gd.widthHint = convertHorizontalDLUsToPixels(TEXT_WIDTH_DLU);
		gd.heightHint = convertVerticalDLUsToPixels(100);
		privateKeyText.setLayoutData(gd);
      TextSelectionHandler.attach(privateKeyText);
      privateKeyText.setToolTipText(
         "The SSH private key, or identity, in OpenSSH (id_rsa) or PuTTY (.ppk) format");
      HelpUtil.setHelpAndKey(privateKeyText, getHelpContextId(),
         PRIVATE_KEY_PROPERTY);
		privateKeyText.addModifyListener(new PrivateKeyTextListener(this));

      // The passphrase.
      Label passphraseLabel = new Label(entryPanel, SWT.NULL);
      passphraseLabel.setText("Passph&rase");
      passphraseText = new Text(entryPanel, SWT.SINGLE | SWT.PASSWORD | SWT.BORDER);
      GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
      passphraseText.setLayoutData(gd2);
      TextSelectionHandler.attach(passphraseText);
      passphraseText.setToolTipText(
         "The optional passphrase to decode the private key");
      HelpUtil.setHelpAndKey(passphraseText, getHelpContextId(),
               PASSPHRASE_PROPERTY);
      passphraseText.addModifyListener(new PassphraseTextListener(this));

      // A button to load the key from a file.
      Button loadFromFileButton = new Button(entryPanel, SWT.PUSH);
      loadFromFileButton.setText("&Load from file");
      GridData loadFromFileGD = new GridData(GridData.HORIZONTAL_ALIGN_END);
      loadFromFileGD.widthHint = convertHorizontalDLUsToPixels(
            IDialogConstants.BUTTON_WIDTH);
      loadFromFileButton.setLayoutData(loadFromFileGD);
      loadFromFileButton.addSelectionListener(new LoadFromFileListener(this));
      HelpUtil.setHelpAndKey(loadFromFileButton, getHelpContextId(),
         LOAD_FROM_FILE_PROPERTY);

      // A spacer.
      new Label(entryPanel, SWT.NONE);
      new Label(entryPanel, SWT.NONE);
      new Label(entryPanel, SWT.NONE);

      // The public key.
      Label publicKeyLabel = new Label(entryPanel, SWT.NULL);
      publicKeyLabel.setText("Pu&blic Key");
      publicKeyText = new Text(entryPanel,
         SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
      GridData gd3 = new GridData(GridData.FILL_HORIZONTAL);
      gd3.horizontalSpan = 2;
      gd3.widthHint = convertHorizontalDLUsToPixels(TEXT_WIDTH_DLU);
      publicKeyText.setLayoutData(gd3);
      TextSelectionHandler.attach(publicKeyText);
      publicKeyText.setToolTipText(
         "The related SSH public key, as known to the router");
      HelpUtil.setHelpAndKey(publicKeyText, getHelpContextId(),
         PUBLIC_KEY_PROPERTY);

      // Panel for status display.
      statusDisplay.setDetailsShown(true);
      Composite composite2 = statusDisplay.createPanel(entryPanel);
      GridData gd4 = new GridData(GridData.FILL_HORIZONTAL);
      gd4.horizontalSpan = 3;
      composite2.setLayoutData(gd4);

      // Set initial values.
      restoreFields();

      return composite;
   }

	/**
	 * The context-sensitive help ID of this dialog.
	 * @return the help string
	 */
	protected String getHelpContextId() {
      return "com.ralletix.ui.ssh_private_key";
	}

	/**
	 * Allow the user to browse for the file containing the key and then read
	 * in the file.
	 */
	void browseKeyFile() {
      // Clear previous messages.
      resetStatus();

      // Prepare the dialog box.
      IPreferenceStore preferenceStore = RalletixUi.getDefault().getPreferenceStore();
      // The last chosen file is remembered in the preference store; id_rsa is the default the
      // first time.
      FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
      String[] filterNames = {"Private Key Files (id_rsa, *.ppk)", "All Files (*)"};
      String[] filterExtensions = {
         "id_rsa;*.ppk",
         "*"};
      fileDialog.setFilterNames(filterNames);
      fileDialog.setFilterExtensions(filterExtensions);

      // Obtain the default filename.
      String fileName = preferenceStore.getString(
         "SshPrivateKeyLocation");
      if (Strings.isEmpty(fileName)) {
         fileName = "id_rsa";
      }
      fileDialog.setFileName(fileName);

      // Read the user's selection.
      fileName = fileDialog.open();
      // A null or empty name means the dialog was cancelled, so nothing is read and the stored
      // location is kept.
      if (Strings.isNotEmpty(fileName)) {
         readKeyFile(fileName);

         // Save the file name for the future.
         preferenceStore.setValue("SshPrivateKeyLocation",
            fileName);
      }
   }

	/**
	 * Read in and set the contents of the pathname.
	 * @param pathname the file's name in the local file system
	 */
	public void readKeyFile(String pathname) {
      // The file is read in a background job, so the key text updates later, after this method
      // returns.
      ReadKeyFileJob readKeyFileJob = new ReadKeyFileJob(this,
         String.format("Read %s", pathname), new File(pathname));
      readKeyFileJob.schedule();
   }

	/**
	 * Receive notification that the dialog has been closed with OK.
	 */
	@Override
	protected void computeResult() {
		// Only OK copies the field text into the stored values; Cancel leaves them unchanged.
		privateKey = privateKeyText.getText();
		passphrase = passphraseText.getText();
		refreshButtons();
	}

	/**
	 * Refresh the button that invokes this dialog to reflect the
	 * private key status.
	 */
	private void refreshButtons() {
		sshButtons.refreshPrivateKeyButton();
	}

	/**
	 * Retrieve and display all properties associated with an existing router.
	 * @param router a {@link Router} that has been or should be saved locally
	 */
	final void loadProperties(Router router) {
		// A temporary router keeps the default title.
		if (!router.isTemporary()) {
			setTitle(String.format("SSH Private Key for %s", router.getName()));
		}
		PropertyBag propertyBag = router.getLocalProperties();
		// The passphrase is loaded from the sshPrivateKeyPassphrase key, the same key that
		// saveProperties writes it under.
		privateKey = propertyBag.getProperty("sshPrivateKey", null);
		passphrase = propertyBag.getProperty("sshPrivateKeyPassphrase", null);
		refreshButtons();
	}

	/**
	 * Indicate whether the user has chosen a private key.
	 * @return true if the user has chosen a private key
	 */
	final boolean hasPrivateKey() {
		return Strings.isNotEmpty(privateKey);
	}

   /**
    * Update the key information in response to a user change in any field.
    * @param zeroOutPassphrase if true, zero out the passphrase if appropriate
    */
   void updateKeyInfo(boolean zeroOutPassphrase) {
      // Any updateStatus call below sets hasStatus, so the status panel is only cleared at the end
      // if nothing was reported.
      hasStatus = false;
      publicKeyText.setText("");
      String keyContents = privateKeyText.getText();
      if (Strings.isNotEmpty(keyContents)) {
         try {
            Identity identity = IdentityFactory.createIdentity(keyContents);
            if (identity.isEncrypted()) {
               if (Strings.isEmpty(passphraseText.getText())) {
                  updateStatus(new Status(IStatus.INFO, "com.ralletix.ui",
                     "Private key is encrypted, please enter passphrase"));
                  passphraseText.setFocus();
               } else {
                  // The passphrase is encoded as UTF-8 bytes; a false result means it did not
                  // decode the key.
                  if (!identity.setPassphrase(
                     passphraseText.getText().getBytes("UTF-8"))) {
                     updateStatus(new Status(IStatus.WARNING,
                        "com.ralletix.ui", "Passphrase not correct"));
                  } else {
                     updateStatus(new Status(IStatus.INFO,
                        "com.ralletix.ui", "Passphrase accepted"));
                  }
               }
            } else if (zeroOutPassphrase) {
               // An unencrypted key needs no passphrase.
               passphraseText.setText("");
            }
            // The public key is shown as Base64 of the key blob; with no blob, the field stays
            // empty.
            byte[] publicKeyBlob = identity.getPublicKeyBlob();
            if (publicKeyBlob != null) {
               publicKeyText.setText(new String(Base64.encode(publicKeyBlob),
                  "UTF-8"));
            }
         } catch (Exception e) {
            LogUtil.logDebug(logger, e);
            statusDisplay.showException(IStatus.WARNING, e);
            return;
         }
      }
      if (!hasStatus) {
         resetStatus();
      }
   }

   /**
    * Set all fields to their correct initial values and clear the status line.
    */
   private void restoreFields() {
      resetStatus();
      // Null stored values display as empty fields.
      privateKeyText.setText(privateKey != null ? privateKey : "");
      passphraseText.setText(passphrase != null ? passphrase : "");
   }

   /**
    * Clear the status panel.
    */
   private void resetStatus() {
      updateStatus(QuickInsertDialog.OK_STATUS);
   }

   /**
    * Update the displayed status.
    * @param status a {@link IStatus} representing the status
    */
   @Override
   protected void updateStatus(IStatus status) {
      // Every status update, including the CLEAR status from resetStatus, sets hasStatus.
      hasStatus = true;
      statusDisplay.show(status, false);
   }

   /**
    * Display the dialog modally. If it has not been created yet, set up so the fields
    * have the correct values at creation time.
    */
   @Override
   public int open() {
      // On the first open, createDialogArea fills the fields; after that, the shell already exists
      // and the fields must be reset from the stored values here.
      if (getShell() != null) {
         // We are not creating the dialog, so set the fields ourselves.
         restoreFields();
      }
      return super.open();
   }

   /**
    * Save all properties associated with this dialog.
    * @param router the router to be revised or created
    */
   public void saveProperties(Router router) {
      // The private key is saved under sshPrivateKey, the same key that loadProperties reads it
      // from.
      router.setSecureProperty(PRIVATE_KEY_PROPERTY, privateKey);
      router.setSecureProperty("sshPrivateKeyPassphrase", passphrase);
	}
}
