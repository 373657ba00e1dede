package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;

import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.Severity;

/**
 * Base class for actions that move statement(s) to before/after another statement.
 * 
 */
public abstract class ConfigurationStatementMoveAction extends BaseEditorAction {

    protected ConfigurationStatementMoveAction(ResourceBundle messageBundle, String prefix, ConfigurationEditor editor) {
        super(messageBundle, prefix, editor);
    }

    @Override
    protected ITextSelection computeSelection(IDocument document, int offset, int length) {
        if(!(document instanceof ConfigurationDocument)) {
            return null;
        }
        
        ConfigurationDocument editDocument = (ConfigurationDocument)document;
        
        // No statements in the selection means there is nothing to move.
        List<ConfigSection> sections;
        try {
            sections = editDocument.getSectionsInRange(offset, length);
        } catch (BadLocationException e) {
            showStatusMessage(Severity.WARNING, ExceptionFormatter.format(e));
            return null;
        }
        int size = sections.size();
        if(size < 1) {
            return null;
        }

        ConfigSection firstPart	= sections.get(0).asSection();
        ConfigSection lastPart	= sections.get(size-1).asSection();
        
        // A placeholder at either end of the selection cancels the move.
        if(firstPart.isPlaceholder() || lastPart.isPlaceholder()) {
            showStatusMessage(Severity.WARNING, "No statements selected");
            return null;
        }
        
        List<ConfigSection> parentStatements = firstPart.getParent().getStatements();

        //we may need to enforce only statements selected, not sections.
        if(!parentStatements.contains(lastPart))	{ 
            // selection across sections - not allowed
            showStatusMessage(Severity.WARNING, "Please select a range of statements with the same parent");
            return null;
        } 
        
        ConfigSection askedPart = pickAnchorStatement(firstPart, lastPart);
        if(askedPart != null) {
            // we have > 0 sections
            List<ConfigSection> jlist = new ArrayList<ConfigSection>(sections);
            CopyOperation move = new CopyOperation(new PartAdapter(askedPart), jlist, getInsertPosition());
            move.execute(editDocument, getEditor(), null);
        }
        // Always returns null; the move is done above as a side effect instead of producing a
        // selection.
        return null;
    }
    
    /**
     * Select the anchor statement for a multi-statement move
     * @param first		First statement to move
     * @param last		Last statement to move
     * @return Statement to be used as anchor; <tt>null</tt> to cancel the move
     */
    protected abstract ConfigSection pickAnchorStatement(ConfigSection first, ConfigSection last);
    
    /**
     * @return Insert option for a "Move" operation
     */
    protected abstract ConfigurationOption getInsertPosition();
    
}
