/*
 * On a right click in a StyledText, moves the caret to the clicked point when the
 * SelectOnRightClick preference is on, leaving a selection alone if the click falls inside it.
 */
package com.ralletix.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

public class RightClickCaretListener extends MouseAdapter {
    //~--- methods ----------------------------------------------------------------------------------------------------------

    @Override
    public void mouseDown(MouseEvent e) {
        // Nop (default): if not right-clicking
        if ( e.button != 3 )

            return;

        // Nop (default): follow preference setting
        IPreferenceStore store = RalletixUi.getDefault().getPreferenceStore();
        // Read on every click, so a preference change applies at once.
        boolean          pref  = store.getBoolean( "SelectOnRightClick" );

        if ( !pref )

            return;

        StyledText widget = (StyledText) e.widget;
        int        offset = -1;

        try {
            // getOffsetAtLocation throws when no character lies under the point.
            offset = widget.getOffsetAtLocation( new Point( e.x, e.y ) );
        }
        catch ( IllegalArgumentException ex ) {

            // no character under event.x, event.y.
            offset = -1;
        }

        // For a click past the text, the caret goes to the end of the clicked line or, below the
        // last line, to the end of the document: line "abc" starting at offset 10 gives 13.
        if ( offset == -1 ) {
            int line = widget.getLineIndex( e.y );

            if ( line >= widget.getLineCount() ) {
                offset = widget.getCharCount();
            }
            else {
                offset = widget.getOffsetAtLine( line );

                String text = widget.getLine( line );

                if ( text != null ) {
                    offset += text.length();
                }
            }
        }

        // If current offset is within an existing selection,
        //- do not override; else, advance caret offset
        if ( widget.getSelectionCount() > 0 ) {
            Point     selection = widget.getSelection();
            // Half-open range: with selection 5..9, offset 7 keeps it, while offset 9 moves the
            // caret.
            final boolean inSelection = (offset >= selection.x) && ( offset < selection.y );

            if ( inSelection )

                return;
        }

        widget.setCaretOffset( offset );
    }
}
