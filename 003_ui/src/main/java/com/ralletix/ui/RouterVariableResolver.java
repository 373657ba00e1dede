/*
 * Template variable resolver that only passes a variable name and description to its superclass;
 * its constructor is package-private.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.templates.TemplateVariableResolver;

public class RouterVariableResolver extends TemplateVariableResolver
{
    RouterVariableResolver(final String name, final String description)
    {
        super(name, description);
    }
}
