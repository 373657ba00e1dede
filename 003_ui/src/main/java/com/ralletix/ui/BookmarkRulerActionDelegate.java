package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Specify the {@link ConfigurationMarkerRulerAction} class to use for the
 * configuration bookmark ruler.
 */
public class BookmarkRulerActionDelegate extends AbstractRulerActionDelegate {

    /**
     * The name of the resource bundle.
     */
    private static final String BUNDLE_NAME = "org.eclipse.ui.texteditor.ConstructedTextEditorMessages"; //$NON-NLS-1$

    /**
     * The bundle.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * A bookmark based marker rule action.
     *
     * @param editor
     *            The current text editor.
     * @param ruler
     *            The current ruler.
     * @return An action or <code>null</code> if none could be found.
     */
    @Override
    protected IAction createAction(ITextEditor editor, IVerticalRulerInfo ruler) {
        IAction target;

        // Only the ralletix editor gets a bookmark action; returning null leaves other editors
        // without one.
        if (editor instanceof RalletixEditor) {
            // The prefix selects the bookmark entries of the text editor message bundle, and the
            // marker type limits the action to configuration bookmarks.
            target = new ConfigurationMarkerRulerAction(bundle, "Editor.ManageBookmarks.", //$NON-NLS-1$
                    editor, ruler, "com.ralletix.ui.configuration-bookmark", true); //$NON-NLS-1$
        } else {
            target = null;
        }
        return target;
    }
}
