/*
 * Supplies the hover text for the file name field of RouterDetailsPage, building it on each
 * display so it can show the name that would be used when the field is left empty.
 */
package com.ralletix.ui;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

import com.ralletix.core.Strings;

/**
 * Tooltip for {@link RouterDetailsPage#fileText}.
 */
class FileNameTooltip extends DefaultToolTip
{
    private RouterDetailsPage page;

    FileNameTooltip(RouterDetailsPage page, Control control)
    {
        super(control);
        this.page = page;
    }

    /** {@inheritDoc}. */
    @Override
    protected String getText(Event event)
    {
        // Default text, used when a name has been typed or no host name is entered.
        String text = "Optional name for the file to be created in the folder above.\n"
            + "(Otherwise the host name is used).";
        // In this case getFileName builds the name from the host name with a .router suffix, and
        // the tooltip shows that name.
        if (page.isFileNameBlank() && Strings.isNotEmpty(page.detailsSection.getHostName()))
        {
            text = String.format("Optional name for the file to be created in the "
                + "folder above.\n" + "(Otherwise the host name is used - currently \"%s\").",
                page.getFileName());
        }
        return text;
    }
}
