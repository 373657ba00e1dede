/*
 * Shows the properties of a configuration marker. It adds a read-only Location row from the
 * configuration-location attribute. A schema-path attribute on its own is enough to open the
 * Troubleshooting section, where Schema path appears above the inherited full message. Markers of
 * type configuration-bookmark relabel the message row as Name.
 */
package com.ralletix.ui;

import com.ralletix.core.Strings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ConfigurationPropertyPage extends MarkerPropertyPage {

	/**
	 * Help keys passed with getPropertiesId to HelpUtil.setHelpAndKey for the location and schema
	 * path fields.
	 */
	public static final String LOCATION= "location";
	public static final String SCHEMA_PATH= "schemaPath";
	
	@Override
	protected void addFields(Composite parent) {	
        Label l= new Label(parent, SWT.NONE);
		l.setText("&Location:");
        
        Text text= new Text(parent, SWT.READ_ONLY | SWT.SINGLE | SWT.WRAP | SWT.BORDER);
        GridData data= new GridData(GridData.FILL_HORIZONTAL);
		text.setLayoutData(data);
		HelpUtil.setHelpAndKey(text, getPropertiesId(), LOCATION);
		text.setText(getMarkerAttribute("configuration-location"));
	}

	@Override
	protected boolean hasFullMessage() {
		if (super.hasFullMessage()) {
			return true;
		} else if (Strings.isNotEmpty(getMarkerAttribute("schema-path"))) {
			return true;
		}
		return false;
	}

	@Override
	protected void addFullMessageField(Composite parent) {
        Label l= new Label(parent, SWT.NONE);
		l.setText("&Schema path:");
        
        Text text= new Text(parent, SWT.READ_ONLY | SWT.SINGLE | SWT.WRAP | SWT.BORDER);
        GridData data= new GridData(GridData.FILL_HORIZONTAL);
		text.setLayoutData(data);
		HelpUtil.setHelpAndKey(text, getPropertiesId(), SCHEMA_PATH);
		text.setText(getMarkerAttribute("schema-path"));
		// Called last, so the full message, when there is one, appears below the schema path.
		super.addFullMessageField(parent);
	}

	@Override
	protected String getMessageLabel() {
		if ("com.ralletix.ui.configuration-bookmark".equals(getMarkerType())) {
			// Unlike the base label, this one has no trailing colon.
			return "&Name";
		}
		return super.getMessageLabel();
	}

	@Override
	protected String getPropertiesId() {
		return "com.ralletix.ui.configuration_marker_properties";
	}
}
