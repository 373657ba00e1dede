package com.ralletix.ui;

import org.eclipse.jface.text.templates.TemplateTranslator;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.jface.text.templates.TemplateVariableType;

class RouterTemplateTranslator extends TemplateTranslator
{
    private TemplateEvaluationContext owner;

    RouterTemplateTranslator(final TemplateEvaluationContext owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    protected TemplateVariable createVariable(final TemplateVariableType type, final String name,
            final int[] offsets)
    {
        // Names are matched case-insensitively. The three named variables are derived from the
        // router, and any other name is looked up in the router's local properties, which may
        // yield null.
        String value;
        if ("cliConnectionMethod".equalsIgnoreCase(name))
            value = owner.router.getCliConnectionMethod().name().toLowerCase();
        else if ("fileTransferMethod".equalsIgnoreCase(name))
            value = owner.router.getFileTransferMethod().name().toLowerCase();
        else if ("logs".equalsIgnoreCase(name))
            value = owner.router.getLogPath().toFile().getAbsolutePath();
        else
            value = owner.router.getLocalProperties().getProperty(name);

        // The variable is built with the value as its default, so that each occurrence in the
        // pattern is replaced by this one resolved value over the value's own length. A name
        // without a value keeps its name.
        TemplateVariable rv = new TemplateVariable(type, name, value != null ? value : name, offsets);
        if (value != null)
            rv.setValue(value);

        return rv;
    }
}
