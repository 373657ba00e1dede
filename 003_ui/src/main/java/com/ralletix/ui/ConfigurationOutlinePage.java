/*
 * Shows the configuration document of a ConfigurationEditor as a tree in the Outline view and
 * keeps the editor's highlight in step with the tree selection. createControl builds a
 * CommonViewer, binds the navigator action group and fills the tree if setInput already supplied
 * an input. It also registers the sync-with-editor action on both the page and the editor handler
 * services. setInput and update rebuild the tree model from the editor's document with redraw
 * suspended. Selections made through setSelection are flagged so selectionChanged does not echo
 * them back to the editor.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationTarget;
import com.ralletix.core.ConfigurationTreeModel;

/**
 * This class implements a {@link ContentOutlinePage} for the ralletix
 * tree {@link ConfigurationOutlinePage#getViewer() view}. It provides selection support.
 * 
 */
public class ConfigurationOutlinePage extends ContentOutlinePage {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurationOutlinePage.class);

    /**
     * Serves as the viewer id and the content site id.
     */
    public static final String ID = ConfigurationOutlinePage.class.getName();

    private ConfigurationEditor editor;

    private CommonViewer viewer;
    /**
     * Root node built by the tree builder and also given to syncAction; null when the editor has
     * no document.
     */
    private OutlineNode rootConfiguration;

    private ActionGroup actionGroup;
    private SyncWithEditorAction syncAction;

    private CommitNavigatorActionGroup contentProvider;

    private ConfigurationPartContentProvider configurationTreeBuilder;

    private IEditorInput input;

    /**
     * Editor-level activation kept so that dispose can deactivate it through the editor's handler
     * service.
     */
    private IHandlerActivation handlerActivation;

    /**
     * True only while setSelection runs, so selectionChanged ignores the events that setSelection
     * itself triggers.
     */
    private boolean settingSelection = false;

    /**
     * Creates a configuration outline page for the given editor.
     * 
     * @param editor
     */
    public ConfigurationOutlinePage(ConfigurationEditor editor) {
        if (editor == null) {
            throw new NullPointerException(this.getClass().getSimpleName() + ": missing editor");
        }
        this.editor = editor;
    }

    @Override
    public void init(IPageSite pageSite) {
        super.init(pageSite);
    }

    @SuppressWarnings("restriction")
    @Override
    public void createControl(Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
                "com.ralletix.ui.configuration_outline_view");
        this.viewer = new CommonViewer(ID, parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);

        PageCommonSite contentSite = new PageCommonSite(ID, this.getSite(), this.editor);
        this.contentProvider = new CommitNavigatorActionGroup(this.viewer, contentSite, this.getSite().getActionBars());

        this.contentProvider.bindViewer(this.viewer);

        this.viewer.addSelectionChangedListener(this);

        // setInput can run before the control exists; update then finds no viewer, so the tree is
        // filled here instead.
        if (input != null) {
            refreshInput();
        }
        // add actions to the Outline View Menu toolbar
        createActions();
        addToolBarActions();
    }

    /**
     * Adds actions to the Outline View Menu toolbar.
     */
    private void addToolBarActions() {
        final IToolBarManager tbMgr = this.getSite().getActionBars().getToolBarManager();
        tbMgr.add(this.syncAction);
        if (this.actionGroup != null)
            this.actionGroup.fillActionBars(this.getSite().getActionBars());
    }

    /**
     * Creates and initializes the ConfigurationOutlinePage's Actions.
     */
    private void createActions() {
        // refreshInput may already have set rootConfiguration by now; later refreshes pass the new
        // root to syncAction themselves.
        this.syncAction = new SyncWithEditorAction(editor, this);
        this.syncAction.setSyncNode(this.rootConfiguration);
        IHandlerService handlerSvc = (IHandlerService) this.getSite().getService(IHandlerService.class);
        handlerSvc.activateHandler("com.ralletix.ui.sync-with-editor", new ActionHandler(this.syncAction));

        // The same action is also activated on the editor's handler service, and this activation
        // is the one dispose removes.
        IHandlerService parentHandlerSvc = (IHandlerService) this.editor.getSite().getService(IHandlerService.class);
        this.handlerActivation = parentHandlerSvc.activateHandler("com.ralletix.ui.sync-with-editor",
                new ActionHandler(this.syncAction));

        this.actionGroup = new CollapseAllGroup(this.getViewer(), this.getSite());
    }

    /**
     * Setup the content provider model and update the tree viewer.
     */
    private void refreshInput() {
        // The previous builder is disposed before a new one is made, so each refresh replaces the
        // old model.
        disposeTreeBuilder();
        // Inputs other than EditInput leave the tree unchanged.
        if (this.input instanceof EditInput) {
            EditInput ei = (EditInput) input;
            ConfigurationDocument doc = this.editor.getConfigurationDocument();
            if (doc != null) {
                ConfigurationTreeModel model = new ConfigurationTreeModel();
                this.configurationTreeBuilder = new ConfigurationPartContentProvider(model);
                this.configurationTreeBuilder.setViewer(getViewer());
                this.rootConfiguration = this.configurationTreeBuilder.attachConfigurationPart(doc.getDocumentModel());
                this.configurationTreeBuilder.setContentState(ei);
                if (this.syncAction != null) {
                    this.syncAction.setSyncNode(this.rootConfiguration);
                }
            }
            else {
                this.rootConfiguration = null;
            }
            // A null root empties the tree.
            this.getViewer().setInput(this.rootConfiguration);
        }
    }

    public void setInput(Object input) {
        this.input = (IEditorInput) input;
        update();
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        super.selectionChanged(event);

        logger.debug("Selection changed");

        if (this.settingSelection) {
            // Skip our own setSelection callbacks.
            return;
        }

        ISelection selection = event.getSelection();
        // An empty selection clears the editor's highlight range.
        if (selection.isEmpty()) {
            this.editor.resetHighlightRange();
            return;
        }

        IStructuredSelection structured = (IStructuredSelection) selection;
        // Assumes every tree element is an OutlineNode; only the first element of a
        // multi-selection is used.
        final OutlineNode node = (OutlineNode) structured.getFirstElement();
        ConfigElement configurationPart = node.getPart();
        // Clears any previous part location before the editor accepts and highlights the selected
        // part.
        this.editor.setPartLocation((ConfigurationTarget) null);
        this.editor.acceptsNode(configurationPart);
        this.editor.highlightPart(configurationPart);
    }

    /**
     * Rebuilds the tree from the current input.
     */
    public void update() {
        TreeViewer viewer = getViewer();
        if (viewer != null) {
            Control control = viewer.getControl();
            if (control != null && !control.isDisposed()) {
                // Redraw stays off while the input is replaced, so the tree is repainted once.
                control.setRedraw(false);
                refreshInput();
                control.setRedraw(true);
            }
        }
    }

    /**
     * Get the viewer for the configuration part content provider.
     *
     * @return the tree viewer
     */
    protected CommonViewer getViewer() {
        return this.viewer;
    }

    @Override
    public Control getControl() {
        if (getViewer() == null)
            return null;
        else
            return getViewer().getControl();
    }

    @Override
    public void setFocus() {
        getViewer().getControl().setFocus();
    }

    @Override
    public void setSelection(ISelection selection) {
        // The finally block resets the flag even if the viewer throws, so later user selections
        // are not ignored.
        if (getViewer() != null) {
            this.settingSelection = true;
            try {
                getViewer().setSelection(selection);
            }
            finally {
                this.settingSelection = false;
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        disposeTreeBuilder();
        removeSyncHandler();

        if (this.actionGroup != null) {
            this.actionGroup.dispose();
        }

        if (this.syncAction != null) {
            // Detaching the root stops the sync action from referring to the discarded tree.
            this.syncAction.setSyncNode((OutlineNode) null);
        }

        this.rootConfiguration = null;
    }

    private void disposeTreeBuilder() {
        if (this.configurationTreeBuilder != null) {
            this.configurationTreeBuilder.dispose();
        }
    }

    private void removeSyncHandler() {
        // The activation is cleared only once the handler service is found and the handler
        // deactivated.
        if (this.handlerActivation != null && this.editor != null) {
            IHandlerService handlerSvc = (IHandlerService) editor.getSite().getService(IHandlerService.class);
            if (handlerSvc != null) {
                handlerSvc.deactivateHandler(this.handlerActivation);
                this.handlerActivation = null;
            }
        }
    }

    protected TreeViewer getTreeViewer() {
        return getViewer();
    }
}
