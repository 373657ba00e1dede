package com.ralletix.ui;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.custom.StyledText;

/**
 * ITextSelection implementation based on StyledText.
 */
public class StyledTextSelection implements ITextSelection {
    private final StyledText styledText;

    /**
     * Wraps StyledText in the object that will be representing text selection.
     *
     * @param styledText1 source text.
     */
    public StyledTextSelection( final StyledText styledText1 ) {
        if ( styledText1 == null ) {
            throw new NullPointerException( this.getClass().getSimpleName() + ": missing text" );
        }

        styledText = styledText1;
    }

    public boolean isEmpty() {
        // The whole text is treated as the selection regardless of what the user has selected.
        return ( styledText.getText().length() == 0 );
    }

    public int getOffset() {
        return 0;
    }

    public int getLength() {
        return styledText.getText().length();
    }

    public int getStartLine() {
        return 0;
    }

    public int getEndLine() {
        // This returns the last line's index, which is one less than the line count.
        return styledText.getLineCount() - 1;
    }

    public String getText() {
        return styledText.getText();
    }
}
