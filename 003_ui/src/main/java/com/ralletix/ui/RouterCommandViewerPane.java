/*
 * Hosts a command viewer for a router command inside the owner part's splitter and wires up
 * toolbar actions, a context menu, focus tracking and selection forwarding. Input that is a
 * RouterCommand goes to the viewer. The view menu can open the current command in a separate
 * workbench view, docked or detached; after that the pane closes and deregisters from its owner.
 * Getting and setting the selection are delegated to the viewer.
 */
package com.ralletix.ui;

import org.eclipse.compare.CompareViewerPane;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.internal.WorkbenchPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;
import com.ralletix.core.RouterCommand;
import com.ralletix.core.Severity;

/**
 * Pane for displaying a router command in a shrinking pane.
 */
public class RouterCommandViewerPane extends ShrinkingViewerPane implements RouterCommandHost
{
    @SuppressWarnings("hiding")
    final static Logger logger = LoggerFactory.getLogger(RouterCommandViewerPane.class);
    /**
     * Shared by all panes and incremented on each open, so the first opened view gets secondary id
     * "1", the next "2".
     */
    static int openCount = 0;

    RouterStatusPart owner;
    RouterCommandViewer contents;
    private IActionBars actionBars;
    private ViewMenuAction menuAction;
    OpenViewAction ownViewAction;
    OpenViewAction detachedViewAction;

    public RouterCommandViewerPane(RouterStatusPart part, int style,
                                   IActionBars actionBars)
    {
        // The viewer's control is created before it becomes the content and receives actions, a
        // menu and listeners, since each of those steps uses that control.
        super(part.getSplitter(), style);
        owner = part;
        contents = new RouterCommandViewer(this);
        this.actionBars = actionBars;
        contents.createControl(this);

        setContent(contents.getTextViewer().getControl());

        IToolBarManager toolbarManager = CompareViewerPane.getToolBarManager(this);
        contents.contributeActions(actionBars, toolbarManager);
        toolbarManager.update(true);

        contents.createContextMenu();

        contents.getTextViewer().getControl().addFocusListener(new FocusActivationListener(this));
        // The pane listens to its own viewer's selection; close removes this listener.
        contents.addSelectionChangedListener(this);
    }

    @Override
    protected void createActions()
    {
        // Builds the two open actions that ViewMenuAction's drop-down reuses.
        super.createActions();
        menuAction = new ViewMenuAction(this);
        ownViewAction = new OpenViewAction(this, false);
        detachedViewAction = new OpenViewAction(this, true);
    }

    @Override
    protected void addActions(IToolBarManager toolbarManager)
    {
        super.addActions(toolbarManager);
        // Only the menu action goes on the toolbar; the two open actions appear in its drop-down.
        toolbarManager.appendToGroup("windowing", menuAction);
    }

    @Override
    public void setInput(Object inputElement)
    {
        super.setInput(inputElement);
        // Other input types reach the base pane but leave the viewer's command unchanged.
        if (inputElement instanceof RouterCommand)
        {
            contents.setCommand((RouterCommand)inputElement);
        }
    }

    @Override
    public void setLabel(String label)
    {
        setText(label);
    }

    final RouterCommand getCurrentCommand()
    {
        return (RouterCommand) contents.getCurrentCommand();
    }
    
    @Override
    public boolean isReadOnly()
    {
        return false;
    }

    void openView(boolean detached)
    {
        try
        {
            // When the viewer has no command, nothing opens and the pane stays open.
            if (contents.getCurrentCommand() == null)
            {
                return;
            }

            IWorkbenchPage activePage = owner.getEditor().getSite().getPage();
            // A fresh secondary id on each call lets several command views be open at once.
            RouterCommandView view =
                (RouterCommandView)activePage.showView("com.ralletix.ui.views.RouterCommand",
                                                       String.valueOf(++openCount),
                                                       IWorkbenchPage.VIEW_ACTIVATE);
            view.showCommand(contents.getCurrentCommand());

            if (detached)
            {
                IViewReference ref =
                        activePage.findViewReference(view.getViewSite().getId(),
                                                     view.getViewSite().getSecondaryId());

                if (ref != null)
                {
                    // To detach, the view's model part is found and moved into its own window at
                    // the control's current bounds, mapped to display coordinates.
                    MPart part = ((WorkbenchPage)activePage).findPart(ref.getPart(false));
                    Control control = (Control) part.getWidget();
                    Rectangle bounds = control.getDisplay().map(control.getParent(), null, control.getBounds());
                    view.getViewSite().getService(EModelService.class).detach(part, bounds.x, bounds.y, bounds.width, bounds.height);
                }
            }

            // The pane closes only after the view has opened. On PartInitException it stays open,
            // and the error is logged and shown in the editor status.
            close();
        }
        catch (PartInitException e)
        {
            String message = ExceptionFormatter.format(e);
            RalletixUi.log(logger, LogLevel.WARN, message, e);
            WorkbenchSelectionUtil.setEditorStatus((IEditorPart)owner.getEditor(), Severity.ERROR, message);
        }
    }

    @Override
    protected void close()
    {
        super.close();
        // After the base close, the pane deregisters from its owner and stops listening to the
        // viewer.
        owner.removeViewer(this);
        contents.removeSelectionChangedListener(this);
    }

    public ISelection getSelection()
    {
        return contents.getSelection();
    }

    public void setSelection(ISelection selection)
    {
        contents.setSelection(selection);
    }

    final void attachCommandService(ICommandService commandService, IWorkbenchPart part)
    {
        contents.fillActionBars(actionBars);
        contents.activateHandlers(commandService, part);
    }
}
