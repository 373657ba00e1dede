/*
 * Shows each completion proposal in a viewer cell as its name in bold, followed by " - " and its
 * description when that is non-empty. The styler belongs to this provider and is released in
 * dispose before the superclass cleanup.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;

import com.ralletix.core.CompletionProposal;
import com.ralletix.core.Strings;

/**
 * A Label Provider for a Completion Proposal.
 */
public class CommandLabelProvider extends StyledCellLabelProvider
{
    private final TextStyles styler = new TextStyles();
    
    @Override
    public void update(ViewerCell cell)
    {
        Object entry = cell.getViewerRow().getElement();        
        // Rows whose element is not a CompletionProposal are left unchanged.
        if (entry instanceof CompletionProposal)
        {
            CompletionProposal proposal = (CompletionProposal)entry;
            StyledString text = new StyledString();

            text.append(proposal.getName(), styler.getBoldStyler());

            String description = proposal.getDescription();
            if (Strings.isNotEmpty(description))
            {
                text.append(" - ");
                text.append(description);
            }
            
            cell.setText(text.getString());
            // The style ranges come from the same StyledString, so the bold range covers exactly
            // the name's characters.
            cell.setStyleRanges(text.getStyleRanges());
        }        
    }
    
    @Override
    public void dispose()
    {
        styler.dispose();
        super.dispose();
    }
}
