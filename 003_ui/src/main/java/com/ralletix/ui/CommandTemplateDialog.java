package com.ralletix.ui;

import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.templates.TemplatePreferencePage.EditTemplateDialog;

/**
 * Extension of {@link EditTemplateDialog} with help support.
 */
public class CommandTemplateDialog extends EditTemplateDialog {

    /** Create instance. */
    public CommandTemplateDialog(Shell parent, Template template, boolean edit,
            boolean isEditable, ContextTypeRegistry registry) {
        super(parent, template, edit, isEditable, registry);
        // The title follows the edit flag: editing an existing template or creating a new one.
        setTitle(edit ? "Edit command template" : "New command template");
    }

    @Override
    protected Control createContents(Composite ancestor) {
        // Help is attached only after super has built the controls, since they exist only then.
        Control contents = super.createContents(ancestor);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(
                contents, "com.ralletix.ui.external_tools_template_dialog");
        return contents;
    }
}
