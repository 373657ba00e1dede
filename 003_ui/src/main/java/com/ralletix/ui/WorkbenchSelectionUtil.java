package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.ISetSelectionTarget;

import com.ralletix.core.Severity;

public class WorkbenchSelectionUtil {
    //~ Constructors ---------------------------------------------------------------------------------------------------------

    /**
     * Instantiates a new workbench selection util.
     */
    private WorkbenchSelectionUtil() {
        // Prevent instantiation
    }

  /**
   *
   * For each view and editor in the provided window, reveal
   * the specified object. If it is a part that implements
   * either SelectionTarget or is ISetSelectionTarget adapted,
   * then selectReveal() will be attempted.
   *
   * @param object      the object to be revealed
   * @param window      the window (typically the active window)
   */
    public static void revealSelectionInViews( final Object           object,
                                               final IWorkbenchWindow window ) {
        // Either argument null makes this a no-op.
        if ( ( window == null ) || ( object == null ) ) {
            return;
        }

        final IWorkbenchPage activePage = window.getActivePage();

        if ( activePage == null ) {
            return;
        }

        final List list = new ArrayList();

        final IViewReference[] viewReferences = activePage.getViewReferences();

        for ( int i = 0; i < viewReferences.length; i++ ) {
            // getPart(false) does not restore parts, so views that were never created are skipped.
            final IWorkbenchPart part = viewReferences[ i ].getPart( false );

            if ( part != null ) {
                list.add( part );
            }
        }

        final IEditorReference[] editorReferences = activePage.getEditorReferences();

        for ( int i = 0; i < editorReferences.length; i++ ) {
            // Editors that are not yet restored are skipped the same way.
            if ( editorReferences[ i ].getPart( false ) != null ) {
                list.add( editorReferences[ i ].getPart( false ) );
            }
        }

        // A single selection is shared by every target.
        final StructuredSelection selection = new StructuredSelection( object );

        for ( final Iterator iter = list.iterator(); iter.hasNext(); ) {
            final IWorkbenchPart      part   = (IWorkbenchPart) iter.next();
            // A part that does not implement the interface directly is asked for an adapter.
            final ISetSelectionTarget target = ( part instanceof ISetSelectionTarget )
                    ? (ISetSelectionTarget) part
                            : (ISetSelectionTarget) part.getAdapter( ISetSelectionTarget.class );

            if ( target != null ) {
                // Each reveal is queued on the UI thread so that the calls run after this method
                // returns.
                window.getShell().getDisplay().asyncExec( new SelectRevealRunnable( target, selection ) );
            }
        }
    }

    /**
     * Sets the part status.
     *
     * @param part     -- EditorPart or ViewPart
     * @param sev      the Severity (converted to an image)
     * @param text     the text
     */
    public static void setPartStatus( final IWorkbenchPart part, final Severity sev, final String text ) {
        if ( part instanceof IViewPart ) {
            setViewStatus( (IViewPart) part, sev, text );
        }
        else if ( part instanceof IEditorPart ) {
            setEditorStatus( (IEditorPart) part, sev, text );
        }
    }

    /**
     * Sets the view status.
     *
     * @param view     the view
     * @param sev      the Severity (converted to an image)
     * @param text     the text
     */
    public static void setViewStatus( final IViewPart view, final Severity sev, final String text ) {
        setStatusLine( sev, text, view.getViewSite().getActionBars() );
    }

    /**
     * Sets the editor status.
     *
     * @param editor   the editor
     * @param sev      the Severity (converted to an image)
     * @param text     the text
     */
    public static void setEditorStatus( final IEditorPart editor, final Severity sev, final String text ) {
        setStatusLine( sev, text, editor.getEditorSite().getActionBars() );
    }

    /**
     * Sets the status line.
     *
     * @param sev      the Severity (converted to an image, if possible)
     * @param text     the text
     * @param bars     the bars
     */
    private static void setStatusLine( final Severity    sev,
                                       final String      text,
                                       final IActionBars bars ) {
        Image                 image     = null;
        final IStatusLineManager statusLine = bars.getStatusLineManager();

        // Null or NONE severity shows the message without an image.
        if ( ( sev != null ) && ( Severity.NONE != sev ) ) {
            image = Severities.getSeverityImage( sev );
        }

        // A null image just shows text.
        statusLine.setMessage( image, text );
    }
}
