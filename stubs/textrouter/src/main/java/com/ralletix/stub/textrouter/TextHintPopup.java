/*
 * Stand-in for a device plug-in's F2 hint popup: the project's rows of the element's fixes and of
 * its commands, from the viewer configuration's fix generators, command query and command catalog.
 */
package com.ralletix.stub.textrouter;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.ralletix.core.CommandCatalog;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.PinStore;
import com.ralletix.ui.AbstractInformationPopup;
import com.ralletix.ui.ConfigurationInformationContext;
import com.ralletix.ui.HintPopup;

/**
 * Lists the fixes of the element at the caret, then the commands of the statements that start
 * with its text; a hover's text (the editor's text hovers share the viewer's control creator) is
 * shown as it is.
 */
class TextHintPopup extends HintPopup {

	private final TextViewerConfiguration configuration;

	private Object input;

	TextHintPopup(Shell parent, ITextViewer viewer, TextViewerConfiguration configuration) {
		super(parent, true, viewer);
		this.configuration = configuration;
		create();
	}

	@Override
	public void setInput(Object input) {
		this.input = input;
		if (input instanceof ConfigurationInformationContext) {
			setFixProviders(configuration.createHyperlinkDetectors());
			setCommandQuery(configuration.createCommandSink());
		}
		super.setInput(input);
	}

	@Override
	public boolean hasContents() {
		return input != null;
	}

	@Override
	protected Composite createInformationArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(createLayout());
		if (input instanceof ConfigurationInformationContext) {
			ConfigurationInformationContext context = (ConfigurationInformationContext) input;
			ConfigElement element = context.getConfigurationPart();
			addFixes(area, context);
			addCommandRows(area, element, null, element.getCommandText(), getCommandCatalog(), false);
		} else {
			new Label(area, SWT.WRAP).setText(String.valueOf(input));
		}
		return area;
	}

	@Override
	protected AbstractInformationPopup createPresenter(Shell parent) {
		return new TextHintPopup(parent, getTextViewer(), configuration);
	}

	@Override
	protected CommandCatalog getCommandCatalog() {
		return configuration.getCommandCatalog();
	}

	@Override
	protected PinStore getPinStore() {
		return configuration.getCommandCatalog().getPinStore();
	}
}
