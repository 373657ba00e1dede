/*
 * Displays the text output of a router command in a read-only, themed TextViewer and provides
 * refresh, copy, find and block-selection actions for it. setCommand records the command and
 * schedules a CommandLoadJob. That job calls showMessage, which runs a CommandTextUpdater on the
 * UI thread, and refreshDisplay then rebuilds the document and the host's label. createControl
 * must run before contributeActions and createContextMenu, because the actions need the text
 * widget and the menu adds the actions created there. Colour and font follow the JFace registries
 * through propertyChange, and both listeners are removed when the control is disposed.
 */
package com.ralletix.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.texteditor.FindReplaceAction;

import com.ralletix.core.CommandEntry;
import com.ralletix.core.Strings;

/**
 * View a command execution result for a router.
 *
 */
public class RouterCommandViewer implements IPropertyChangeListener, ISelectionProvider {

	private static final String BACKGROUND_COLOR_KEY = "com.ralletix.ui.themes.views.routerCommandBackground"; //$NON-NLS-1$
	private static final String FONT_KEY = "com.ralletix.ui.themes.views.routerCommandFont"; //$NON-NLS-1$
	/**
	 * Loaded once for the class; the find action reads its labels from keys that start with
	 * "RouterCommand.FindReplace.".
	 */
	private static ResourceBundle actionBundle = ResourceBundle.getBundle("com.ralletix.ui.views.views-actions"); //$NON-NLS-1$

	// Parent
	private final RouterCommandHost viewPart;
	private TextViewer textViewer;

	// State
	boolean loaded;
	/**
	 * Package-visible so RefreshAction can re-run the same command.
	 */
	CommandEntry currentCommand;

	// Actions
	private RefreshAction refreshAction;
	private TextCopyAction copyAction;
	private FindReplaceAction findAction;
	private ToggleBlockSelectionAction toggleBlockAction;

	/**
	 * Maps command ids to actions; it is filled by registerGlobalAction and walked by
	 * activateHandlers.
	 */
	private final Map<String, IAction> actionsById = new HashMap<String, IAction>();

	public RouterCommandViewer(RouterCommandHost viewPart) {
		this.viewPart = viewPart;
	}

	public void createControl(Composite parent) {

		// create text viewer
		textViewer = new TextViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		textViewer.setEditable(false);
		// On disposal the viewer unregisters from both registries, so theme changes no longer
		// reach a disposed widget.
		textViewer.getControl().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				JFaceResources.getColorRegistry().removeListener(RouterCommandViewer.this);
				JFaceResources.getFontRegistry().removeListener(RouterCommandViewer.this);
			}
		});
		updateBackground();
		updateFont();

		// Shows the placeholder label and description until a command is set.
		refreshDisplay(null);
	}

	public TextViewer getTextViewer() {
		return textViewer;
	}

	// Contribute ActionBars

	public void contributeActions(IActionBars actionBars, IToolBarManager toolManager) {

		createActions();

		// Actions
		fillActionBars(actionBars);
		addToToolBar(toolManager);
	}

	private void createActions() {

		refreshAction = new RefreshAction(this);

		// The copy action is registered as a selection listener of the text viewer, so it is told
		// of every selection change.
		copyAction = new TextCopyAction(textViewer.getControl().getShell(), new StyledTextSelection(textViewer.getTextWidget()));
		ISelectionProvider selectionProvider = textViewer.getSelectionProvider();
		selectionProvider.addSelectionChangedListener(copyAction);

		findAction = new FindReplaceAction(
				actionBundle, "RouterCommand.FindReplace.", //$NON-NLS-1$
				textViewer.getControl().getShell(),
				textViewer.getFindReplaceTarget());

		toggleBlockAction = new ToggleBlockSelectionAction(getTextViewer());
	}

	public MenuManager createContextMenu() {
		// Popup menu

		MenuManager contextMenu = new MenuManager("#PopupMenu"); //$NON-NLS-1$

		contextMenu.add(refreshAction);
		contextMenu.add(new Separator());

		contextMenu.add(copyAction);
		contextMenu.add(new Separator());

		contextMenu.add(findAction);
		contextMenu.add(new Separator());

		contextMenu.add(toggleBlockAction);

		Menu menu = contextMenu.createContextMenu(textViewer.getControl());
		textViewer.getControl().setMenu(menu);

		return contextMenu;
	}

	private void addToToolBar(IToolBarManager toolbarManager) {

		// The toolbar must already contain a group named "main".
		toolbarManager.appendToGroup("main", refreshAction); //$NON-NLS-1$
	}

	final void fillActionBars(IActionBars actionBars) {
		// With no action bars, nothing is registered, so actionsById stays empty and
		// activateHandlers has nothing to activate.
		if (actionBars == null) return;

		registerGlobalAction(
				actionBars,
				ActionFactory.COPY.getId(),
				ActionFactory.COPY.getCommandId(),
				copyAction);

		registerGlobalAction(
				actionBars,
				ActionFactory.REFRESH.getId(),
				ActionFactory.REFRESH.getCommandId(),
				refreshAction);

		registerGlobalAction(
				actionBars,
				ActionFactory.FIND.getId(),
				ActionFactory.FIND.getCommandId(),
				findAction);

		registerGlobalAction(
				actionBars,
				"org.eclipse.ui.edit.text.toggleBlockSelectionMode", //$NON-NLS-1$
				"org.eclipse.ui.edit.text.toggleBlockSelectionMode", //$NON-NLS-1$
				toggleBlockAction);
	}

	private void registerGlobalAction(IActionBars bars, String actionId, String commandId, IAction action) {
		bars.setGlobalActionHandler(actionId, action);
		// An action with an empty command id still becomes a global handler but gets no definition
		// id and is not listed for activation.
		if (Strings.isNotEmpty(commandId)) {
			actionsById.put(commandId, action);
			action.setActionDefinitionId(commandId);
		}
	}

	private void updateBackground() {
		if (textViewer == null) return;
		if (textViewer.getControl().isDisposed()) return;
		Display display = textViewer.getControl().getDisplay();
		if (display == null || display.isDisposed()) return;

		// The foreground is always the system info colour; only the background follows the theme.
		textViewer.getControl().setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));

		ColorRegistry colorRegistry = JFaceResources.getColorRegistry();
		colorRegistry.addListener(this);
		Color color = colorRegistry.get(BACKGROUND_COLOR_KEY);
		if (color == null) {
			// If the theme defines no colour under the key, the system info background is used
			// instead.
			color = display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
		}
		textViewer.getControl().setBackground(color);
	}

	/**
	 * Unlike updateBackground, this method does not check for a disposed control before setting
	 * the font.
	 */
	private void updateFont() {
		FontRegistry fontRegistry = JFaceResources.getFontRegistry();
		fontRegistry.addListener(this);
		Font font = fontRegistry.get(FONT_KEY);
		if (font == null) {
			font = JFaceResources.getTextFont();
		}
		textViewer.getControl().setFont(font);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The two checks are independent, so one event updates only the matching setting.
		if (BACKGROUND_COLOR_KEY.equals(event.getProperty())) {
			updateBackground();
		}
		if (FONT_KEY.equals(event.getProperty())) {
			updateFont();
		}
	}

	// Methods

	/**
	 * @return The CommandEntry set in {@link #setCommand(CommandEntry)}
	 */
	final CommandEntry getCurrentCommand() {
		return this.currentCommand;
	}

	/**
	 * Execute a command as a background job.
	 */
	public void setCommand(CommandEntry command) {
		// A null command is ignored and leaves the previous command and its text in place.
		if (command == null) return;

		this.currentCommand = command;

		// Prepare Router Access
		Router router = RouterFileUtils.loadRouter(command.getRouterFile());

		// Job to load the command output
		if (!loaded) showMessage(NLS.bind(ViewMessages.RouterCommandViewerPart_Loading, command.getRouterFile().getName()));
		// Each call loads the router again from the command's file and starts a new job; the text
		// is replaced when the job finishes.
		Job commandLoadJob = new CommandLoadJob(this, router, command);
		commandLoadJob.schedule();
	}

	/**
	 * Ensure update with message.
	 */
	final void showMessage(String message) {
		Control control = textViewer.getControl();
		if (control != null && !control.isDisposed()) {
			// syncExec blocks the job thread until the UI thread has swapped the document; if the
			// control is already disposed, the message is dropped.
			control.getDisplay().syncExec(new CommandTextUpdater(this, message));
		}
	}

	final void refreshDisplay(String text) {
		// Prepare Document
		String label = ViewMessages.RouterCommandViewerPart_NoCommandLabel;
		if (currentCommand != null) {
			// For a command named " status " on a read-only host with router file r1.cfg, the
			// label becomes "status : r1.cfg".
			label = currentCommand.getCommandName().trim();
			// Append the router name when read only
			if (viewPart.isReadOnly()) {
				if (currentCommand.getRouterFile() != null) {
					label = String.format("%s : %s", label, currentCommand.getRouterFile().getName()); //$NON-NLS-1$
				}
			}
		}
		// A null text, as passed by createControl, shows the no-command description.
		if (text == null) text = ViewMessages.RouterCommandViewerPart_NoCommandDescription;
		Document document = new Document(text);

		// Update the parent label
		this.viewPart.setLabel(label);
		textViewer.setDocument(document);
		// The caret goes back to offset 0 so new output is shown from the top.
		textViewer.setSelectedRange(0, 0);

		// The find action is refreshed against the new document; it is still null before
		// contributeActions.
		if (this.findAction != null) this.findAction.update();
	}

	// -------------- Selection --------------

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// All selection calls go straight to the text viewer, so they require createControl to
		// have run first.
		textViewer.addSelectionChangedListener(listener);
	}

	@Override
	public ISelection getSelection() {
		return textViewer.getSelection();
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		textViewer.removeSelectionChangedListener(listener);
	}

	@Override
	public void setSelection(ISelection selection) {
		textViewer.setSelection(selection);
	}

	/**
	 * Notify the registered actions that are part listeners that the given part is active.
	 */
	final void activateHandlers(ICommandService commandService, IWorkbenchPart workbenchPart) {

		// Each recorded command id is looked up in the service. Only handlers that wrap an action
		// which is also an IPartListener get partActivated; ids the service does not know are
		// skipped.
		Iterator<String> iter = actionsById.keySet().iterator();
		while (iter.hasNext()) {
			String id = iter.next();
			Command command = commandService.getCommand(id);
			if (command == null) {
				continue;
			}
			IHandler handler = command.getHandler();
			if (handler instanceof ActionHandler) {
				ActionHandler actionHandler = (ActionHandler) handler;
				IAction action = actionHandler.getAction();
				if (action instanceof IPartListener) {
					IPartListener listener = (IPartListener) action;
					// Activate
					listener.partActivated(workbenchPart);
				}
			}
		}
	}
}
