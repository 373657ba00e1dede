/*
 * Builds a four-column status row (icon, read-only wrapped message, and Error Log and Help links)
 * and updates it from IStatus objects or exceptions. show hands the work to StatusUpdateRunnable,
 * running it at once or through asyncExec depending on the panel's async setting. showException
 * fills the row directly. Both paths end in showMessage, which sets link visibility and relayouts
 * only when the text changes, and createPanel must run first because it creates the widgets.
 */
package com.ralletix.ui;

import com.ralletix.core.CoreErrorAdapter;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;
import com.ralletix.core.Strings;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Status panel
 */
public class StatusPanel implements StatusDisplay {
    public static final String STATUS_MESSAGE_KEY = "statusMessage";
    
	static final Logger logger = LoggerFactory.getLogger(StatusPanel.class);
	
	Composite parent;
    Label imageLabel;
	Text messageText;
	/**
	 * Set by showException and read by StatusHelpLinkListener; null when the last exception was
	 * not a CoreErrorAdapter or when a status was shown through show.
	 */
	CoreErrorAdapter helpableException;
	private boolean async = false;
	private String message;
	/**
	 * Layout data is kept so that exclude can be toggled later; exclude plus setVisible(false)
	 * removes a link from the grid entirely.
	 */
	private GridData errorLogData;
	private Link errorLogLink;
	private GridData helpData;
	private Link helpLink;
	/**
	 * Last text given to showMessage, used to decide whether a relayout is needed.
	 */
	private String shownMessage;
	/**
	 * In showException, decides whether the full message replaces the short text or only appears
	 * as its tooltip.
	 */
	private boolean detailsShown = false;

    public String getMessage() {
		return message;
	}

    public void setMessage(String message) {
		this.message = message;
	}

	public boolean isDetailsShown() {
		return detailsShown;
	}

	public void setDetailsShown(boolean detailsShown) {
		this.detailsShown = detailsShown;
	}

	public boolean isAsync() {
		return async;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public Composite createPanel(Composite parent) {
		this.parent = parent;
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);
		imageLabel = new Label(panel, SWT.NONE);
		messageText = new Text(panel, SWT.MULTI | SWT.WRAP);
		messageText.setEditable(false);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		messageText.setLayoutData(data);
		HelpUtil.setHelpAndKey(messageText, getMessage(), STATUS_MESSAGE_KEY);
		errorLogLink = new Link(panel, 0);
		errorLogLink.setText("<a>Error Log</a>");
		errorLogLink.setToolTipText("Show this error in the Error Log view");
		errorLogData = new GridData();
		// Both links start excluded and hidden, so the message column takes the free space until
		// showMessage asks for a link.
		errorLogData.exclude = true;
		errorLogLink.setVisible(false);
		errorLogLink.setLayoutData(errorLogData);
		errorLogLink.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showErrorLog()));
		helpLink = new Link(panel, 0);
		helpLink.setText("<a>Help</a>");
		helpLink.setToolTipText("Show the help text for this message");
		helpData = new GridData();
		helpData.exclude = true;
		helpLink.setVisible(false);
		helpLink.setLayoutData(helpData);
		helpLink.addSelectionListener(new StatusHelpLinkListener(this));
		return panel;
	}
	
	@Override
	public void show(IStatus status, boolean async) {
        // Updates before createPanel or after disposal are dropped without error.
        if (parent == null || parent.isDisposed())
            return;
        // The method's async argument becomes the runnable's showDetails flag, which controls the
        // Error Log link; threading follows the isAsync field instead.
        Runnable update = new StatusUpdateRunnable(this, status, async);
        if (this.isAsync()) 
            parent.getDisplay().asyncExec(update);
        else 
            update.run();
	}
	
    /**
     * Tooltip and help state are cleared first so that values from a previous exception do not
     * remain.
     */
    public void showException(int severity, Exception e) {
    	imageLabel.setImage(Severities.getStatusImageFromSeverity(
    			severity));
		messageText.setToolTipText(null);
		helpableException = null;
		String message = ExceptionFormatter.format(e);
		boolean showHelp = false;
		if (e instanceof CoreErrorAdapter) {
			helpableException = (CoreErrorAdapter) e;
			// Example: with a short message and details hidden, the formatted text is shown and
			// getMessage() becomes the tooltip; with details shown, getMessage() replaces the
			// text.
			if (helpableException.hasShortMessage()) {
				if (this.isDetailsShown()) 
					message = helpableException.getMessage();
				else
					messageText.setToolTipText(helpableException.getMessage());
			}
			showHelp = helpableException.hasHelpContext();
		}
		// This path never shows the Error Log link, only Help when the exception has a help
		// context.
		showMessage(message, false, showHelp);
	}

    /**
     * Opens the Error Log view and closes the dialog holding the panel; if the view cannot open,
     * the failure is shown in the panel and logged instead.
     */
    void showErrorLog() {
        try {
            RalletixUi.getActiveWorkbenchPage().showView("org.eclipse.pde.runtime.LogView"); //$NON-NLS-1$
            parent.getShell().close();
        } catch (PartInitException e) {
            showException(IStatus.ERROR, e);
            RalletixUi.log(logger, LogLevel.ERROR, e);
        }
    }

    final void showMessage(String message, boolean showErrorLogLink,
			boolean showHelpLink) {
		// Relayout, which rewraps and resizes the row, runs only when the text differs from the
		// last shown text; a link toggle with unchanged text does not relayout.
		boolean messageChange = !Strings.equal(shownMessage, message);
		shownMessage = message;
		messageText.setText(message == null ? "" : message);
		errorLogData.exclude = !showErrorLogLink;
		errorLogLink.setVisible(showErrorLogLink);
		helpData.exclude = !showHelpLink;
		helpLink.setVisible(showHelpLink);
		if (messageChange) 
			parent.layout(true, true);
	}

}
