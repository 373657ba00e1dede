/*
 * Hooks the standard template preference page up to the router command templates, reading its
 * store and context types from RouterTemplates. Help contexts are attached to both the page and
 * the template dialog. Creating or editing a template opens CommandTemplateDialog, which sets a
 * title based on whether an existing template is being edited. The formatter option is hidden.
 */
package com.ralletix.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

/**
 * Preference page defining command templates for external tools.
 *
 * @see TemplatePreferencePage
 */
public class ExternalToolsPreferencePage extends TemplatePreferencePage implements
        IWorkbenchPreferencePage {

    public static final String PAGE_ID =
        ExternalToolsPreferencePage.class.getName();

    /** Create instance. */
    public ExternalToolsPreferencePage() {
        // The stores and the registry are set in the constructor because the base page reads them
        // when it builds its controls.
        setPreferenceStore(RalletixUi.getDefault().getPreferenceStore());
        setTemplateStore(RouterTemplates.getInstance().getTemplateStore());
        setContextTypeRegistry(RouterTemplates.getInstance().getContextTypeRegistry());
        setDescription("Define command templates for external tools - see help for examples");
    }

    @Override
    public String getTitle() { return "External Tools"; }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpId());
    }

    @Override
    protected IPreferenceStore doGetPreferenceStore() {
        return RalletixUi.getDefault().getPreferenceStore();
    }

    /**
     * Returning false hides the formatter checkbox that the base page would otherwise show.
     */
    @Override
    protected boolean isShowFormatterSetting() { return false; }

    /**
     * Returns the edited template when the dialog closes with OK, and null when it is cancelled,
     * so the caller gets no template to store.
     */
    @Override
    protected Template editTemplate(Template template, boolean edit, boolean isEditable) {
        EditTemplateDialog dialog = new CommandTemplateDialog(getShell(),
                template, edit, isEditable, getContextTypeRegistry());
        if (dialog.open() == Window.OK) { return dialog.getTemplate(); }
        return null;

    }

    protected String getHelpId() {
        return "com.ralletix.ui.external_tools_preferences";
    }

    /**
     * Extension of {@link EditTemplateDialog} with help support.
     */
    public static class CommandTemplateDialog extends EditTemplateDialog {

        /** Create instance. */
        public CommandTemplateDialog(Shell parent, Template template, boolean edit,
                boolean isEditable, ContextTypeRegistry registry) {
            super(parent, template, edit, isEditable, registry);
            // The edit flag selects the title: true for an existing template, false for a new one.
            setTitle(edit ? "Edit command template" : "New command template");
        }

        @Override
        protected Control createContents(Composite ancestor) {
            Control contents = super.createContents(ancestor);
            // Help is attached to the contents built by the base dialog, so it is set only after
            // super.createContents has returned.
            PlatformUI.getWorkbench().getHelpSystem().setHelp(
                    contents, "com.ralletix.ui.external_tools_template_dialog");
            return contents;
        }
    }
}
