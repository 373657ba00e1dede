package com.ralletix.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.AddMarkerAction;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ConfigSection;
import com.ralletix.core.LogUtil;

/**
 * Customized version of {@link AddMarkerAction} that supports adding bookmarks for selected configuration contexts
 * in a routing configuration.
 */
public class AddBookmarkAction extends AddMarkerAction {

    private final static Logger logger = LoggerFactory.getLogger(AddBookmarkAction.class);
    private final RalletixEditor editor;
    private boolean labelConfirmed;

    /**
     * Creates add bookmark action for given <code>part</code> and <code>type</code>.
     * 
     * @param bundle
     * @param prefix
     * @param part
     * @param type
     * @param toggle
     */
    public AddBookmarkAction(ResourceBundle bundle, String prefix, ITextEditor part, String type, boolean toggle) {
        super(bundle, prefix, part, type, toggle);
        // The part must be a RalletixEditor, or this cast throws ClassCastException.
        this.editor = (RalletixEditor) part;
    }

    /**
     * Adds marker and {@link #showBookmarksView(RalletixEditor) reveals} the open bookmarks pane if confirmed.
     * 
     * @see AddMarkerAction#run()
     */
    @Override
    public void run() {
        // Reset to true before the run, because AddMarkerAction may skip askForLabel, and then a
        // marker is still added.
        this.labelConfirmed = true;
        super.run();
        // The view is only shown when the label dialog was confirmed or never shown.
        if (this.labelConfirmed) {
            try {
                showBookmarksView(this.editor);
            } catch (CoreException exception) {
                LogUtil.logError(logger, exception);
            }
        }
    }

    @Override
    protected boolean askForLabel(Map markerAttributes) {
        this.labelConfirmed = super.askForLabel(markerAttributes);
        return this.labelConfirmed;
    }

    /**
     * Returns the attributes of the configuration section at the current selection together with the editor id.
     * 
     * @see AddMarkerAction#getInitialAttributes()
     * @return initial marker attributes
     */
    protected Map<String, Object> getInitialAttributes() {
        Map<String, Object> attributes = new HashMap<>();
        ITextSelection currentSelection = (ITextSelection)
            this.getTextEditor().getSelectionProvider().getSelection();
        // An empty selection leaves the attributes empty, without even the editor id.
        if (!currentSelection.isEmpty()) {
            int offset = currentSelection.getOffset();
            try {
                ConfigurationDocument document = editor.getConfigurationDocument();
                // The section may be null, and applyEditorAttributes then adds only the editor id.
                ConfigSection section = document.sectionAt(offset, false);
                applyEditorAttributes(attributes, editor, section);
            } catch (BadLocationException exception) {
                LogUtil.logError(logger, exception);
            }
        }
        return attributes;
    }

    /**
     * Fills the given marker attributes with the configuration location and label of the given section, if any, and
     * with the id of the given editor.
     * 
     * @param attributes marker attributes to fill
     * @param editor editor the marker is opened with
     * @param section originating configuration section, may be null
     */
    public static void applyEditorAttributes(Map<String, Object> attributes, RalletixEditor editor,
        ConfigSection section) {
        if (section != null) {
            MarkerAttributes.populateConfigurationLocation(attributes, section);
            MarkerUtilities.setMessage(attributes, section.getLabel());
        }
        // The editor id is always set, so the bookmark reopens in this editor.
        attributes.put("org.eclipse.ui.editorID", editor.getEditorId());
    }

    /**
     * Opens a Bookmarks View if none is open and saves the workspace.
     * 
     * @param editor disambiguates the page within which to open the view
     * @throws CoreException on failure to show view or to save the workspace
     */
    public static void showBookmarksView(RalletixEditor editor) throws CoreException {
        IWorkbenchPage page = editor.getEditorSite().getPage();
        IViewPart part = page.findView("com.ralletix.ui.views.ConfigurationBookmarks");
        if (null == part) {
            page.showView("com.ralletix.ui.views.ConfigurationBookmarks");
        }
        // The workspace is saved so the new bookmark marker is persisted; a failure is thrown as
        // CoreException.
        ResourcesPlugin.getWorkspace().save(false, null);
    }
}
