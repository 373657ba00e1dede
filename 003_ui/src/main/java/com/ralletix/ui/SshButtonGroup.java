package com.ralletix.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Create the subcontrols of the section for SSH operations. They include a button to
 * show and set the private key and a button to show and set the jump host.
 *
 */
public class SshButtonGroup {
	/**
	 * The router properties page hosting these buttons.
	 */
	private final RouterPageHost routerPage;
	
	/**
	 * The address controller told whether a private key has been set.
	 */
	private final RouterConnectionSection addressPage;

   /**
    * The help key of the private key button.
    */
   public static final String SSH_PRIVATE_KEY = "sshPrivateKey";

   /**
    * The help key of the jump host button.
    */
   public static final String JUMP_HOST = "jumpHost";

   /**
    * The private key dialog control and data.
    */
   SshPrivateKeyDialog privateKeyDialog;

	/**
	 * The private key button control.
	 */
	private Button privateKeyButton;

   /**
    * The jump host dialog control and data.
    */
   JumpHostDialog jumpHostDialog;

   /**
    * The jump host button control.
	 */
	private Button jumpHostButton;
	
	/**
	 * The image shown when something has been set.
	 */
	private Image greenDotImage = RalletixUi.getDefault().getImageRegistry().get(
			"GREEN_DOT");

	/**
	 * Construct a dialog group not associated with a composite.
	 * @param routerPropertiesPage the parent page
	 * @param addressPropertiesPage the address controller
	 */
	public SshButtonGroup(RouterPageHost routerPropertiesPage,
													RouterConnectionSection addressPropertiesPage) {
		// Both collaborators are required: the page supplies sizing, help and the shell, and the
		// address section is told whether a password is optional.
		if (routerPropertiesPage == null) {
			throw new NullPointerException(getClass().getSimpleName()
				+ ": missing routerPropertiesPage");
		}
		routerPage = routerPropertiesPage;
		if (addressPropertiesPage == null) {
			throw new NullPointerException(getClass().getSimpleName()
				+ ": missing addressPropertiesPage");
		}
		addressPage = addressPropertiesPage;
	}

	/**
	 * Create the subcontrols of the composite.
	 * @param composite the parent composite
	 */
	public void createContents(Composite composite) {
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		// Two equal-width columns with no margins, so the two buttons sit side by side in line
		// with the surrounding controls.
		GridLayout layout1 = new GridLayout(2, true);
		layout1.marginWidth = 0;
		layout1.marginHeight = 0;
		buttonComposite.setLayout(layout1);

		// Show/Set the ssh private key
		privateKeyButton = new Button(buttonComposite, SWT.PUSH | SWT.CENTER);
		privateKeyButton.setText("Private &Key");
		// Both buttons use the standard dialog button width, converted from dialog units to pixels
		// by the page.
		GridData gd2 = new GridData();
		gd2.widthHint = routerPage.convertHorizontalDLUsToPixels(
				IDialogConstants.BUTTON_WIDTH);
		privateKeyButton.setLayoutData(gd2);
		privateKeyButton.addSelectionListener(new PrivateKeyButtonListener(this));
      HelpUtil.setHelpAndKey(privateKeyButton, routerPage.getHelpId(), SSH_PRIVATE_KEY);
		// The dialogs are created only here, so saveProperties, loadProperties and the refresh
		// methods must not be called before createContents.
		privateKeyDialog = new SshPrivateKeyDialog(
				routerPage.getDialogPage().getShell(), this);

		// Show/Set the SSH jump host
		jumpHostButton = new Button(buttonComposite, SWT.PUSH | SWT.CENTER);
		jumpHostButton.setText("&Jump Host");
		GridData gd3 = new GridData();
		gd3.widthHint = routerPage.convertHorizontalDLUsToPixels(
				IDialogConstants.BUTTON_WIDTH);
		jumpHostButton.setLayoutData(gd3);
		jumpHostButton.addSelectionListener(new SshJumpHostButtonListener(this));
      HelpUtil.setHelpAndKey(jumpHostButton, routerPage.getHelpId(), JUMP_HOST);
		jumpHostDialog = new JumpHostDialog(
				routerPage.getDialogPage().getShell(), this);
	}

   /**
    * Save all data needed for a new router.
    * @param router the router to be revised or created
    */
   public void saveProperties(Router router) {
      // Each dialog saves from its stored values, so only data confirmed with OK is saved.
      privateKeyDialog.saveProperties(router);
      jumpHostDialog.saveJumpHost(router);
   }

   /**
    * Retrieve and display all properties associated with an existing router.
    * @param router the router being revised or created
    */
   public void loadProperties(Router router) {
      privateKeyDialog.loadProperties(router);
      jumpHostDialog.setRouter(router);
   }

	/**
	 * Refresh the SSH private key button.
	 */
	final void refreshPrivateKeyButton() {
		// With a private key set, the password becomes optional; hasPrivateKey is checked twice
		// and both checks see the same state.
		addressPage.setPasswordOptional(privateKeyDialog.hasPrivateKey());
		privateKeyButton.setImage(privateKeyDialog.hasPrivateKey() ?
				greenDotImage : null);
		// Re-center the button after changing its image, so the text and dot stay centred.
		privateKeyButton.setAlignment(SWT.CENTER);
	}

	/**
	 * Refresh the SSH jump host button.
	 */
	final void refreshJumpHostButton() {
		// A green dot marks a chosen jump host; otherwise the image is removed.
		jumpHostButton.setImage(jumpHostDialog.hasSelection() ? greenDotImage : null);
	}
}
