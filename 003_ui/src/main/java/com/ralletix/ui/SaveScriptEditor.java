package com.ralletix.ui;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Read-only editor that renders the save script for the changes in the edit input of the controlling
 * {@link RalletixEditor}.
 */
public class SaveScriptEditor extends RouterPageEditor {

    private final ScriptViewerConfiguration configuration;
    private ReadOnlyColorListener colorListener = new ReadOnlyColorListener(this);
    private EditorPropertyListener editorPropertyListener = new EditorPropertyListener(this);
    EditInput scriptModel;
    OriginalDocumentListener originalDocumentListener = new OriginalDocumentListener(this);

    /** Initializes a new SaveScriptEditor with its script viewer configuration. */
    public SaveScriptEditor() {
        this.configuration = new ScriptViewerConfiguration();
        // The configuration has to be set before the editor controls exist, so it is done in the
        // constructor.
        this.setSourceViewerConfiguration(this.configuration);
    }

    @Override
    protected void initializeEditor() {
        super.initializeEditor();
        setHelpContextId("com.ralletix.ui.save_script_editor");
    }

    @Override
    protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
        ISourceViewer sourceViewer = super.createSourceViewer(parent, ruler, styles);
        StyledText textWidget = sourceViewer.getTextWidget();
        // Right clicks move the caret, so context actions apply at the clicked position.
        textWidget.addMouseListener(new RightClickCaretListener());
        return sourceViewer;
    }

    @Override
    public void bindEditor(RalletixEditor editor) {
        super.bindEditor(editor);
        this.configuration.setEditor(editor);
        // The provider needs the editor, so it can only be created here and not in the
        // constructor.
        this.setDocumentProvider(new ScriptDocumentProvider(editor));
        // Listens for input changes so that originalDocumentListener follows the current edit
        // input.
        editor.addPropertyListener(editorPropertyListener);
    }

    /**
     * Returns the document provider responsible for managing UI access to the script document.
     * 
     * @return associated provider
     */
    public ScriptDocumentProvider getScriptDocumentProvider() {
        return (ScriptDocumentProvider) super.getDocumentProvider();
    }

    /**
     * Returns the ISourceViewer managed by this editor instance.
     * 
     * @return text viewer associated with underlying widget
     */
    public ITextViewer getTextViewer() {
        return getSourceViewer();
    }

    @Override
    protected IOverviewRuler createOverviewRuler(ISharedTextColors sharedColors) {
        // No overview ruler, since the script has no annotation model.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected void initializeViewerColors(ISourceViewer viewer) {
        super.initializeViewerColors(viewer);
        if (!isEditorInputModifiable()) {
            ColorRegistry registry = JFaceResources.getColorRegistry();
            Color color = registry.get("com.ralletix.ui.themes.editors.readOnlyBackground");
            viewer.getTextWidget().setBackground(color);
            // The listener reapplies the color when the theme changes and is removed in dispose.
            registry.addListener(colorListener);
        }
    }

    /**
     * Filters out the sub-menus that follow the group.open marker from the pop-up menu.
     * 
     * @see AbstractTextEditor#editorContextMenuAboutToShow(IMenuManager)
     * @param menu pop-up menu content
     */
    @Override
    protected void editorContextMenuAboutToShow(IMenuManager menu) {
        super.editorContextMenuAboutToShow(menu);
        boolean afterOpenGroup = false;
        // Items are visited in menu order, so every MenuManager after the group.open marker and
        // before the next group marker is removed.
        for (IContributionItem item : menu.getItems()) {
            if (item.isGroupMarker()) {
                // Each group marker resets the flag, so only the group that starts at group.open
                // is filtered.
                afterOpenGroup = "group.open".equals(item.getId());
            }
            if (afterOpenGroup && item instanceof MenuManager) {
                menu.remove(item);
            }
        }
    }

    /**
     * Refreshes the script document from the current input of the associated {@link RalletixEditor}.
     */
    public void activate() {
        if (null != getConfigurationEditor()) {
            // Does nothing until an editor is bound.
            getScriptDocumentProvider().notifyElementMoved(getConfigurationEditor().getEditInput());
        }
    }

    @Override
    public void dispose() {
        ColorRegistry registry = JFaceResources.getColorRegistry();
        // Removing the listener is needed even if it was never added, because the color registry
        // is shared and lives longer than this editor.
        registry.removeListener(this.colorListener);
        if (this.scriptModel != null) {
            this.scriptModel.removePropertyChangeListener(originalDocumentListener);
        }
        super.dispose();
    }

    @Override
    public IDocumentProvider getDocumentProvider() {
        return getScriptDocumentProvider();
    }
}
