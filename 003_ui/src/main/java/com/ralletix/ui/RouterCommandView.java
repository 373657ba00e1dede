/*
 * Workbench view that shows the output of one router command in a read-only text viewer supplied
 * by a RouterCommandViewer panel. createPartControl builds the panel, exposes its text viewer as
 * the site's selection provider, then adds the toolbar, context menu and help context. showCommand
 * and setLabel later change the displayed command, part name and description.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.ViewPart;

import com.ralletix.core.CommandEntry;

/**
 * Viewer for Router command output.
 *
 */
public class RouterCommandView extends ViewPart implements RouterCommandHost {

	public static final String ID = "com.ralletix.ui.views.RouterCommand";

	private final RouterCommandViewer panel = new RouterCommandViewer(this);
	private TextViewer viewer;

	/**
	 * Default constructor
	 */
	public RouterCommandView() {
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
	public final void createPartControl(final Composite parent) {
		panel.createControl(parent);
		// The text viewer exists only after createControl, so setFocus and getAdapter would find
		// it null before this point.
		viewer = panel.getTextViewer();
		getSite().setSelectionProvider(viewer);
		createToolBar();
		// Runs after setSelectionProvider, because the context menu is registered against the
		// site's selection provider.
		addContextMenu();
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpId());
	}

	private void initViewer(final Composite parent) {
		panel.createControl(parent);
		viewer = panel.getTextViewer();
		getSite().setSelectionProvider(viewer);
	}

	protected void createToolBar() {
		final IToolBarManager tm = getViewSite().getActionBars().getToolBarManager();
		// The named group separators are added before the panel contributes its actions.
		tm.add(new Separator("main"));
		tm.add(new Separator("windowing"));
		tm.add(new Separator("last"));
		panel.contributeActions(getViewSite().getActionBars(), tm);
		final IContextService contextService = (IContextService) getSite().getService(IContextService.class);
		// Activates the text editor key binding scope while this view is active, so text editing
		// commands apply here.
		contextService.activateContext("org.eclipse.ui.textEditorScope");
	}

	private void addContextMenu() {
		final MenuManager contextMenu = panel.createContextMenu();
		getSite().registerContextMenu(contextMenu, getViewSite().getSelectionProvider());
	}

	private static String getHelpId() {
		return "com.ralletix.ui.router_help_view";
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object getAdapter(@SuppressWarnings("rawtypes") final Class adapter) {
		if (IFindReplaceTarget.class.equals(adapter)) {
			// Lets the workbench Find/Replace action search the command output.
			return viewer.getFindReplaceTarget();
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Set the contents of the viewer to that of the command specified.
	 */
	public void showCommand(final CommandEntry entry) {
		panel.setCommand(entry);
		// The part name follows the name of the command being shown.
		setPartName(entry.getCommandName());
	}

	@Override
	public void setLabel(final String label) {
		setContentDescription(label);
		setTitleToolTip(label);
	}

    @Override
    public boolean isReadOnly() {
        return true;
    }


}
