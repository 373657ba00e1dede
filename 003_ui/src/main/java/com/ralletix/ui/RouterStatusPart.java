package com.ralletix.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.compare.Splitter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.contexts.IContextService;

import com.ralletix.core.CommandEntry;

/**
 * This class manages the content for a {@link RouterEditor} "Status" page.
 * It creates {@link RouterCommandViewerPane} to display each command execution.
 *
 */
public class RouterStatusPart {

	private RouterEditor editor;

	// Components
	private Splitter splitter;

	// View Parts
	private Map<String, RouterCommandViewerPane> viewersByCommand = new HashMap<String, RouterCommandViewerPane>();
	private RouterCommandViewerPane activeViewer;


	public RouterStatusPart() {
	}

	// Properties

	/**
	 * Return the RouterEditor for this router.
	 */
	public RouterEditor getEditor() {
		return this.editor;
	}

	/**
	 * @param editor RouterEditor
	 */
	public void setEditor(RouterEditor editor) {
		this.editor = editor;
		if (editor != null) {
			IContextService contextService = editor.getSite().getService(IContextService.class);
			// Enables the text editor key bindings, such as find and block selection, within this
			// editor site.
			contextService.activateContext("org.eclipse.ui.textEditorScope"); //$NON-NLS-1$
		}
	}

	/**
	 * @return Splitter
	 */
	final Splitter getSplitter() {
		return this.splitter;
	}

	// Operations

	/**
	 * @param parent Composite
	 * @return Control
	 */
	public Control createControl(Composite parent) {
		// Create Splitter
		createSplitter(parent);

		return this.splitter;
	}

	/**
	 * Create the Splitter child.
	 */
	private void createSplitter(Composite parent) {
		splitter = new Splitter(parent, SWT.VERTICAL);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(splitter, "com.ralletix.ui.router_status_viewer"); //$NON-NLS-1$
	}

	/**
	 * Show the command in the Splitter - may re-use an existing viewer pane or create a new one.
	 */
	public void showCommand(CommandEntry command) {

		// Requires setEditor to have been called with an editor; otherwise this throws
		// NullPointerException.
		IActionBars actionBars = getEditor().getEditorSite().getActionBars();

		String key = commandKey(command);
		RouterCommandViewerPane viewer = viewersByCommand.get(key);
		if (viewer == null) {
			viewer = new RouterCommandViewerPane(this, SWT.FLAT | SWT.BORDER, actionBars);
			viewersByCommand.put(key, viewer);
		} else {
			// An existing pane is restored and reused instead of creating a second pane for the
			// same key.
			viewer.restore();
		}
		viewer.setInput(command);

		// Relayout is needed so that a newly created or restored pane takes space in the splitter.
		splitter.layout(true);

		viewer.setFocus();

		setActiveViewer(viewer);

		// Prepare to handle keyboard
		activate();

	}

	/** Key of a command in the viewer map. */
	private static String commandKey(CommandEntry command) {
		String key = command.getCommandName().trim();
		return key;
	}

	/**
	 * Called by Viewer.
	 * If all items are closed, remove the status page.
	 */
	final void removeViewer(RouterCommandViewerPane viewer) {
		// Relies on the pane's current command giving the same key it was stored under.
		String key = commandKey(viewer.getCurrentCommand());
		viewersByCommand.remove(key);
		if (activeViewer == viewer) activeViewer = null;
		// Remove the page if there are no more viewers
		if (splitter.getChildren().length == 0) getEditor().removeRouterStatusPage();
	}

	/**
	 * Selection of the active viewer.
	 * @return ISelection
	 */
	public ISelection getSelection() {
		// Returns null when no pane is active.
		if (activeViewer != null) return activeViewer.getSelection();
		return null;
	}

	/**
	 * Set the selection of the active viewer.
	 * @param selection ISelection
	 */
	public void setSelection(ISelection selection) {
		if (activeViewer != null) activeViewer.setSelection(selection);
	}

	/**
	 * When the viewer gains focus, register the Commands with CommandService.
	 */
	final void setActiveViewer(RouterCommandViewerPane viewer) {
		this.activeViewer = viewer;
		this.activate();
	}

	/**
	 * Activate as appropriate, keyboard actions to the viewer.
	 */
	public void activate() {
		if (activeViewer == null) return;
		ICommandService commandService = getEditor().getEditorSite().getService(ICommandService.class);
		activeViewer.attachCommandService(commandService, getEditor());
	}

}
