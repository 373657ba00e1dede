/*
 * Base property page that shows an IMarker's details as read-only labeled fields in a two-column
 * grid. createContents finds the marker by adapting the page element, then adds rows in a fixed
 * order: the message, the router or offline file, a spacer, the subclass's addFields, an optional
 * help link, another spacer, and a collapsed Troubleshooting section when hasFullMessage is true.
 * Subclasses supply addFields and getPropertiesId and may override the message label and the
 * full-message handling. Every attribute read goes through getMarkerAttribute, which gives an
 * empty string when the marker is missing or deleted.
 */
package com.ralletix.ui;

import com.ralletix.core.LogLevel;
import com.ralletix.core.LogUtil;
import com.ralletix.core.Severity;
import com.ralletix.core.Strings;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MarkerPropertyPage extends PropertyPage {

	/**
	 * Help keys, passed with getPropertiesId to HelpUtil.setHelpAndKey, one for each field.
	 */
	public static final String MESSAGE="message";
	public static final String ROUTER="router";
	public static final String ADDITIONAL_HELP= "additionalHelp";
	public static final String FULL_MESSAGE= "fullMessage";
	public static final String TROUBLESHOOTING= "troubleshooting";
	
    private static final Logger logger = LoggerFactory.getLogger(MarkerPropertyPage.class.getName());
    
	/**
	 * Null when the element does not adapt to IMarker; each reader of this field checks for that.
	 */
	private IMarker marker;

	@Override
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getPropertiesId());
		
		// Must run before the row builders below, since they read marker directly or through
		// getMarkerAttribute.
		Object o= getElement().getAdapter(IMarker.class);
		if (o != null) {
			marker= (IMarker) o;
		}
		
		noDefaultAndApplyButton();
		
		Composite body= new Composite(parent, SWT.NONE);
		// Two columns: each field row is a label followed by its text, while spacers, the help
		// link and the Troubleshooting section span both columns.
		GridLayout bodyLayout= new GridLayout(2, false);
		bodyLayout.marginHeight= 0;
		bodyLayout.marginWidth= 0;
		body.setLayout(bodyLayout);
		body.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Required before convertHorizontalDLUsToPixels is used for the message and full-message
		// width hints.
		initializeDialogUnits(body);
		
    	addMessageField(body);

    	addRouterField(body);

    	addSpacer(body);

    	addFields(body);
    	
    	addHelpLink(body);
		
    	addSpacer(body);
		
    	if (hasFullMessage()) {
        	addTroubleshooting(body);
    	}

        Dialog.applyDialogFont(body);
        return body;
	}

	private void addMessageField(Composite parent) {
        Label l= new Label(parent, SWT.NONE);
		l.setText(getMessageLabel());
        
        Text text= new Text(parent, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.BORDER);
        GridData data= new GridData(GridData.FILL_HORIZONTAL);
        // A preferred width of 200 horizontal dialog units makes a long message wrap, so the page
        // is not sized to the message's full length.
        data.widthHint= convertHorizontalDLUsToPixels(200);
		text.setLayoutData(data);
		HelpUtil.setHelpAndKey(text, getPropertiesId(), MESSAGE);
		text.setText(getMarkerAttribute(IMarker.MESSAGE));
	}

	protected String getMessageLabel() {
		return "&Message:";
	}

	private void addRouterField(Composite parent) {
        Label l= new Label(parent, SWT.NONE);
		l.setText("&Router:");
        
        Text r= new Text(parent, SWT.READ_ONLY | SWT.SINGLE | SWT.WRAP | SWT.BORDER);
        GridData data= new GridData(GridData.FILL_HORIZONTAL);
		r.setLayoutData(data);
		HelpUtil.setHelpAndKey(r, getPropertiesId(), ROUTER);
		
		// Stays empty when there is no marker or the marker's resource is not a file.
		String routerName= "";
		if (marker != null) {
			IResource resource= marker.getResource();
			if (resource instanceof IFile) {
				// A CoreException from isRouterFile is logged, and the file is then shown as an
				// offline file.
				boolean router= false;
				try {
					router= RouterManager.isRouterFile((IFile) resource);
				} catch (CoreException e) {
					LogUtil.logError(logger, e);
				}
				if (router) {
					routerName= RouterManager.getOrDiscoverInstance().getRouterForFile((IFile) resource).getName();
				} else {
			        // Offline files relabel the row and show the file's own name in place of a
			        // router name.
			        l.setText("&Offline file:");
			        routerName= resource.getName();
				}
			}
		}
		r.setText(routerName);
	}

	protected abstract void addFields(Composite parent);

	private void addHelpLink(Composite parent) {
		String id= getMarkerAttribute("help-context-id");
		// The help link row is added only when the marker has a help-context-id.
		if (Strings.isNotEmpty(id)) {
			Composite helpLink= createHelpLink(parent, id);
			GridData data= new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan= 2;
			helpLink.setLayoutData(data);
		}
	}

	/**
	 * Builds an info-severity icon next to a link whose selection opens help for id; id is also
	 * set as the link's workbench context help.
	 */
	public static Composite createHelpLink(Composite parent, String id) {
		Composite linkParent= new Composite(parent, SWT.NONE);
		linkParent.setLayout(new GridLayout(2, false));
		
		Label icon= new Label(linkParent, SWT.NONE);
		Image image= Severities.getSeverityImage(Severity.INFO);
		icon.setImage(image);
		
		Link moreHelp= new Link(linkParent, SWT.NONE);
		moreHelp.setText("There is additional <a>help</a> available for this message.");
		moreHelp.addSelectionListener(new MarkerHelpLinkListener(id));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(moreHelp, id);
		moreHelp.setData("org.eclipse.swtbot.widget.key", ADDITIONAL_HELP);
		
		return linkParent;
	}
	
	private void addTroubleshooting(Composite parent) {
		ExpandableComposite ec= new ExpandableComposite(parent, SWT.NONE, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT);
		ec.setText("&Troubleshooting");
		// The section starts collapsed, and the listener lays parent out again on each toggle so
		// the rows below it shift.
		ec.setExpanded(false);
		ec.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
		ec.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
		ec.addExpansionListener(new ExpansionLayoutListener(this, parent));
		HelpUtil.setHelpAndKey(ec, getPropertiesId(), TROUBLESHOOTING);
				
		Composite details= new Composite(ec, SWT.NONE);
		details.setFont(parent.getFont());
		details.setLayout(new GridLayout(2, false));
		// details becomes the section's client, so the rows added by addFullMessageField sit
		// inside the collapsible area.
		ec.setClient(details);

		addFullMessageField(details);
	}

	/**
	 * Controls whether the Troubleshooting section is built at all; ConfigurationPropertyPage
	 * widens this test.
	 */
	protected boolean hasFullMessage() {
		String fullMessage= getMarkerAttribute("full-message");
		return Strings.isNotEmpty(fullMessage);
	}
	
	protected void addFullMessageField(Composite parent) {
		String fullMessage= getMarkerAttribute("full-message");
		// Checked again because a subclass can open the section for other attributes while
		// full-message is empty.
		if (Strings.isNotEmpty(fullMessage)) {
	        Label l= new Label(parent, SWT.NONE);
			l.setText("&Full message:");
	        
	        Text text= new Text(parent, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.BORDER);
	        GridData data= new GridData(GridData.FILL_HORIZONTAL);
	        data.widthHint= convertHorizontalDLUsToPixels(200);
			text.setLayoutData(data);
			HelpUtil.setHelpAndKey(text, getPropertiesId(), FULL_MESSAGE);
			text.setText(fullMessage);
		}
	}

	protected void addSpacer(Composite parent) {
		Label spacer= new Label(parent, SWT.NONE);
		GridData spacerData= new GridData(GridData.FILL_HORIZONTAL);
		spacerData.horizontalSpan= 2;
		spacer.setLayoutData(spacerData);
	}
	
	protected String getMarkerAttribute(String attr) {
		if (marker != null && marker.exists()) {
			// getAttribute returns the default empty string when the attribute is absent, so
			// callers get an empty string rather than null.
			return marker.getAttribute(attr, "");
		}
		return "";
	}

	protected abstract String getPropertiesId();
	
	protected String getMarkerType() {
		// The exists check skips deleted markers; a CoreException is logged as a warning and also
		// results in an empty string.
		if (marker != null && marker.exists()) {
			try {
				return marker.getType();
			} catch (CoreException e) {
				RalletixUi.log(logger, LogLevel.WARN, e);
			}
		}
		return "";
	}
}
