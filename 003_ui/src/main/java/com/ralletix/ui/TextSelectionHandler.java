package com.ralletix.ui;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

//~--- classes ----------------------------------------------------------------

public class TextSelectionHandler implements FocusListener, MouseListener {
    //~--- fields -------------------------------------------------------------

    /** The instance. */
    private static final TextSelectionHandler INSTANCE = new TextSelectionHandler();

    /** The activeText is the current active text widget */
    Text activeText;

    /**
     * Set when a click lands in the already focused text, so mouseUp can select all unless the
     * user dragged a selection.
     */
    Text pendingText;

    //~--- constructors -------------------------------------------------------

    /**
     * Constructor
     */
    private TextSelectionHandler() {
    }

    //~--- methods ------------------------------------------------------------

    /**
     * focusGained implementation
     *
     * @param e the e
     */
    public void focusGained( final FocusEvent e ) {
        // Listeners are attached only through attach(Text), so the widget is always a Text.
        final Text text = (Text) e.widget;

        if ( text != null ) {
            activeText = text;

            // Queue this asynchronously in the UI thread
            text.getDisplay().asyncExec( new SelectAllRunnable( this ) );
        }
    }

    /**
     * focusLost implementation
     *
     * @param e the e
     */
    public void focusLost( final FocusEvent e ) {
        activeText   = null;
        pendingText = null;
    }

    /**
     * Tracks activeText changes to prevent overriding reselection from mouse
     *
     * @param e the e
     */
    public void mouseDown( final MouseEvent e ) {
        final Text t = (Text) e.widget;

        // A mouse down before the deferred runnable has run cancels it by clearing activeText, and
        // mouseUp takes over.
        if ( activeText == t ) {
          pendingText = t;
          activeText  = null;
        }
    }

    /**
     * mouseDoubleClick implementation
     *
     * @param e the e
     */
    public void mouseDoubleClick( final MouseEvent e ) {
        // Nop
    }

    /**
     * mouseUp implementation
     *
     * @param e the e
     */
    public void mouseUp( final MouseEvent e ) {
        final Text t = (Text) e.widget;

        if ( pendingText == t ) {
            final Point p = t.getSelection();

            // An empty selection (x == y) means a plain click, so select all; a drag keeps the
            // user's selection.
            if ( p.x == p.y ) t.selectAll();
            pendingText = null;
        }
    }

    /**
     * Returns the instance.
     *
     * @return the instance
     */
    private static TextSelectionHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Attaches Text controls for selection on focus
     *
     * @param text the text
     */
    public static void attach( final Text text ) {
        // One shared instance serves every Text; its state tracks only the text that has focus.
        text.addFocusListener( TextSelectionHandler.getInstance() );
        text.addMouseListener( TextSelectionHandler.getInstance() );
    }

    /**
     * Removes text control associations.
     *
     * @param widget text control
     */
    public static void detach( final Text widget ) {
        widget.removeFocusListener( TextSelectionHandler.getInstance() );
        widget.removeMouseListener( TextSelectionHandler.getInstance() );
    }
}
