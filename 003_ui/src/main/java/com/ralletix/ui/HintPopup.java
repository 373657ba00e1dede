/*
 * Builds the rows of an information popup for a configuration editor: hyperlinks found at the
 * hovered region, quick fixes from the registered fix generators, and commands matching a
 * configuration element. Each row is wired to a Runnable that acts when the row is chosen. Command
 * rows also get a shortcut from a fixed sequence of keys and either a pin button or a spacer;
 * addCommandRows hands each entry to onRowAdded through transient fields. The add methods must run
 * before the matching append hint methods, and setInput resets the shortcut numbering.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.CommandCatalog;
import com.ralletix.core.CommandEntry;
import com.ralletix.core.CommandFilter;
import com.ralletix.core.CommandQuery;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.LogLevel;
import com.ralletix.core.PinStore;
import com.ralletix.core.ConfigurationParser;
import com.ralletix.core.RuntimeFlags;
import com.ralletix.core.Strings;

public abstract class HintPopup extends AbstractInformationPopup {

	final static Logger logger = LoggerFactory.getLogger(HintPopup.class);

	/**
	 * Package visible, and used as the parent for the error and information dialogs this popup
	 * opens.
	 */
	final Shell parentShell;
	private final ITextViewer textViewer;
	private final ConfigurationDocument document;
	/**
	 * Stays null until set, in which case addHyperlinks adds no rows.
	 */
	private IHyperlinkDetector[] hyperlinkDetectors;
	/**
	 * Stays null until set, in which case addFixes adds no rows.
	 */
	private Collection<MarkerFixGenerator> fixProviders;
	private CommandQuery commandQuery;

	/**
	 * Set by addHyperlinks and read by appendHyperlinkHint, so the add must come first for the
	 * hint to appear.
	 */
	private boolean hasHyperlinks = false;
	/**
	 * Set by addFixes and read by appendFixHint, which needs the same call order.
	 */
	private boolean hasFixes = false;
	/**
	 * Shortcut keys in the order they are assigned: the first shown command gets '1' and the
	 * eleventh gets 'a'. Commands after the 36th get no key.
	 */
	private final static char[] SHORTCUT_KEYS = {
		'1','2','3','4','5','6','7','8','9','0',
		'a','b','c','d','e','f','g','h','i','j','k','l',
		'm','n','o','p','q','r','s','t','u','v','w','x','y','z'
	};
	private final static int GRID_COLUMNS = 5;
	// state handed from addCommandRows to onRowAdded while a command row is built
	private transient CommandEntry currentCommand;
	private transient ConfigElement currentConfiguration;
	/**
	 * Counts command rows since the last setInput, across all addCommandRows calls, and is the
	 * index of the next key to hand out.
	 */
	private transient int shortcutIndex = 0;
	private transient String currentScope;
	/**
	 * Maps each assigned key stroke to the same Runnable as its row's main link.
	 */
	transient Map<KeyStroke,Runnable> shortcutActions = new HashMap<KeyStroke,Runnable>();
	transient List<Label> shortcutLabels = new ArrayList<Label>();

	public HintPopup(Shell parentShell, String title, ITextViewer textViewer) {
		super(parentShell, title);
		if (parentShell == null) { throw new NullPointerException(getClass().getSimpleName() + ": missing parentShell"); }
		this.parentShell = parentShell;
		if (textViewer == null) { throw new NullPointerException(getClass().getSimpleName() + ": missing textViewer"); }
		this.textViewer = textViewer;
		// The viewer's document must be a ConfigurationDocument, or this cast throws
		// ClassCastException.
		this.document = (ConfigurationDocument) textViewer.getDocument();
	}

	public HintPopup(Shell parentShell, boolean modal, ITextViewer textViewer) {
		super(parentShell, modal);
		if (parentShell == null) { throw new NullPointerException(getClass().getSimpleName() + ": missing parentShell"); }
		this.parentShell = parentShell;
		if (textViewer == null) { throw new NullPointerException(getClass().getSimpleName() + ": missing textViewer"); }
		this.textViewer = textViewer;
		this.document = (ConfigurationDocument) textViewer.getDocument();
	}


	/**
	 * Get the text viewer.
	 * @return the text viewer
	 */
	protected ITextViewer getTextViewer() {
		return textViewer;
	}

	protected ConfigurationDocument getRoutletDocument() {
		return document;
	}

	protected IHyperlinkDetector[] getHyperlinkDetectors() {
		return hyperlinkDetectors;
	}

	protected void setHyperlinkDetectors(IHyperlinkDetector[] hyperlinkDetectors) {
		this.hyperlinkDetectors = hyperlinkDetectors;
	}

	protected Collection<MarkerFixGenerator> getFixProviders() {
		return fixProviders;
	}
	protected void setFixProviders(Collection<MarkerFixGenerator> fixProviders) {
		this.fixProviders = fixProviders;
	}

	protected CommandQuery getCommandQuery() {
		return commandQuery;
	}

	protected void setCommandQuery(CommandQuery commandQuery) {
		this.commandQuery = commandQuery;
	}

	protected GridLayout createLayout() {
		GridLayout layout;
		layout = new GridLayout(GRID_COLUMNS, false);
		layout.verticalSpacing = 2;
		return layout;
	}
	
	protected void addHyperlinks(Composite parent, ConfigurationInformationContext context) {
		this.hasHyperlinks = false;
		if (hyperlinkDetectors != null) {
			boolean canShowMultipleHyperlinks = true;
			IHyperlinkDetector[] detectors = hyperlinkDetectors;
			int count = detectors.length;
			for (int i = 0; i < count; ++i) {
			    IHyperlinkDetector detector = detectors[i];
				IHyperlink[] links;
				// Every detector is asked about the context's region with multiple links allowed,
				// and each link it returns becomes its own row.
				links = detector.detectHyperlinks(context.getTextViewer(), context.getRegion(), canShowMultipleHyperlinks);
				if (links != null) {
					for (IHyperlink hyperlink : links) {
						this.hasHyperlinks = true;
						addHyperlinkRow(parent, hyperlink);
					}
				}
			}
		}
	}

	protected void addHyperlinkRow(Composite parent, IHyperlink hyperlink) {
		Runnable r = new HyperlinkRunnable(hyperlink);
		addLinkRow(parent, null, hyperlink.getHyperlinkText(), null, r);
	}

	protected void appendHyperlinkHint(StringBuilder plainText, TextPresentation tp) {
		if (hasHyperlinks && isTooltipHintsEnabled()) {
			appendSeparator(plainText);
			final int styleStart = plainText.length();
			plainText.append("(Ctrl+click follows link in editor)");
			// The range starts at the length recorded before appending, so it covers exactly the
			// appended hint.
			StyleRange keyText = new StyleRange(styleStart, plainText.length() - styleStart, null, null, SWT.ITALIC);
			tp.addStyleRange(keyText);
		}
	}

	protected void appendDescription(StringBuilder plainText, TextPresentation tp, String label, String description) {
		int start = plainText.length();
		if (label != null) {
			plainText.append(label);
			// The bold range spans just the label, measured from the length recorded before it was
			// appended.
			tp.addStyleRange(new StyleRange(start, plainText.length() - start, SyntaxHighlighter.keywordColor, null, SWT.BOLD));
		}
		if (Strings.isNotEmpty(description)) {
			// When there is no label and the text is still empty, appendSeparator adds nothing, so
			// the description never starts with blank lines.
			appendSeparator(plainText);
			plainText.append("Description: ");
			plainText.append(description);
		}
	}


	protected void addFixes(Composite parent, ConfigurationInformationContext context) {
		hasFixes = false;
		// Fixes need both a configuration part in the context and registered providers; otherwise
		// hasFixes stays false.
		if ((context.getConfigurationPart() != null) && (getFixProviders() != null)) {
			Collection<QuickFixProposal> fixes;
			for (MarkerFixGenerator ffac : getFixProviders()) {
				fixes = ffac.createResolutions(context.getConfigurationPart());
				if (fixes != null) {
					for (QuickFixProposal f : fixes) {
						hasFixes = true;
						// Each proposal is applied later, when its row is chosen, to the context's
						// document.
						Runnable r = new FixApplyRunnable(f, context);
						addLinkRow(parent, f.getImage(), f.getDisplayString(), null, r);
					}
				}
			}
		}
	}

	protected void appendFixHint(StringBuilder plainText, TextPresentation tp) {
		if (hasFixes && isTooltipHintsEnabled()) {
			final String text = getBindingHint();
			if (Strings.isNotEmpty(text)) {
				appendSeparator(plainText);
				final int styleStart = plainText.length();
				plainText.append(text);
				StyleRange keyText = new StyleRange(styleStart, plainText.length() - styleStart, SyntaxHighlighter.keywordColor, null, SWT.ITALIC);
				tp.addStyleRange(keyText);
			}
		}
	}

	/**
	 * Adds one row per command that passes the filter below and groups the rows into PopupRow
	 * objects, split wherever the sequence switches between help and non-help commands. Returns
	 * null when there is no element.
	 */
	protected List<PopupRow> addCommandRows(Composite parent, ConfigElement parseElem, CommandFilter filter, String scope, CommandCatalog commandCatalog, boolean dropHelpCommands) {
		if (parseElem != null) {
			List<CommandEntry> commands;
			// The query must have been set through setCommandQuery before this call.
			commands = getCommandQuery().findCommands(parseElem, filter, scope);
			List<PopupRow> rows;
			rows = new ArrayList<PopupRow>();
			PopupRow row;
			row = new PopupRow(this, parent);
			rows.add(row);
			boolean prevHelpCommand;
			prevHelpCommand = false;
			ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
			Image helpImg;
			helpImg = sharedImages.getImage(ISharedImages.IMG_LCL_LINKTO_HELP);
			Image commandImg;
			final String commandKey;
			commandKey = "CONSOLE";
			// Help commands use the shared help icon; all other commands use the CONSOLE image
			// from the plugin registry.
			commandImg = RalletixUi.getDefault().getImageRegistry().get(commandKey);
			CommandEntry entry;
			for (int i=0; i<commands.size(); i++) {
				entry = commands.get(i);
				Runnable runMethod;
				// show only commands that can run here; help commands unless dropped, others only with a catalog
				if (
					((entry.getRouterFile() != null && getRoutletDocument().isOnline())
					|| !entry.isOffline()
					|| RuntimeFlags.testMode)
					&& (
						(entry.isHelpCommand() && !dropHelpCommands)
						|| (!entry.isHelpCommand() && commandCatalog != null)
					)
				) {
					// There are three cases. A complete help command opens the help view. A
					// complete non-help command runs directly and keeps the dialog for an extra
					// "..." link. An incomplete command uses the dialog as its main action and
					// gets no extra link.
					OpenCommandDialogRunnable dialogMethod = null;
					if (entry.isHelpCommand() && entry.isComplete()) {
						runMethod = new ShowHelpViewRunnable(entry);
					}
					else {
						dialogMethod = new OpenCommandDialogRunnable(this, entry, parseElem);
						if (entry.isComplete()) {
							runMethod = new ExecuteCommandRunnable(this, entry, parseElem);
						}
						else {
							runMethod = dialogMethod;
							dialogMethod = null;
						}
					}
					final String displayName = entry.getCommandName();
					String helpDescription = entry.getDescription();
					// When the help text differs from the command name it is shown as well: for
					// example, description "Lists ports" and help "show ports" give "Lists ports",
					// a blank line, then "(show ports)".
					if (!displayName.equals(entry.getHelpDescription())) {
						if (Strings.isNotEmpty(helpDescription)) {
							helpDescription = String.format("%s\n\n(%s)", helpDescription, entry.getHelpDescription());
						}
						else {
							helpDescription = entry.getHelpDescription();
						}
					}
					Image img;
					img = entry.isHelpCommand() ? helpImg : commandImg;
					// Closing the current row with the repeat limit from the preferences and then
					// starting a new one keeps help and non-help commands in separate rows.
					if (entry.isHelpCommand() != prevHelpCommand) {
						int maxRepeat = RalletixUi.getDefault().getPreferenceStore().getInt("CommandRepeatsMoreLimit");
						row.initGroup(maxRepeat);
						row = new PopupRow(this, parent);
						rows.add(row);
					}
					prevHelpCommand = entry.isHelpCommand();
					try {
						// These fields carry this entry to onRowAdded only while addRow runs.
						currentCommand = entry;
						currentConfiguration = parseElem;
						currentScope = scope;
						Map<String,Runnable> methods;
						String pattern = "<a>%s</a>";
						// Without a dialog the row has just the name link. With one, the pattern
						// adds a "..." link mapped to the dialog, for example "<a>ping</a>
						// <a>...</a>".
						if (dialogMethod == null) {
							methods = EMPTY_ACTIONS;
						}
						else {
							pattern += " <a>...</a>";
							methods = new HashMap<String,Runnable>(1);
							methods.put("...", dialogMethod);
						}
						String hint = String.format(pattern, entry.getDisplayName());
						Runnable actAdapter;
						actAdapter = runMethod;
						// Only the first 36 command rows get a key stroke, matching the
						// accelerator label onRowAdded makes for the same index.
						if (shortcutIndex < SHORTCUT_KEYS.length) {
							KeyStroke key;
							key = KeyStroke.getInstance(SHORTCUT_KEYS[shortcutIndex]);
							shortcutActions.put(key, actAdapter);
						}
						String anchorDescription = entry.getCommandName(); 
						PopupSection group = addRow(parent, img, anchorDescription, hint, actAdapter, helpDescription, methods);
						row.addGroup(group);
						// The index is incremented only after addRow, so onRowAdded sees the same
						// index that was used for the key stroke above.
						shortcutIndex++;
					}
					finally {
						// Clearing in finally keeps any later row from picking up a stale command,
						// even if addRow throws.
						currentCommand = null;
						currentConfiguration = null;
						currentScope = null;
					}
				}
			}
			return rows;
		}
		return null;
	}

	@Override
	protected void onRowAdded(Composite group, PopupSection section) {
		Widget pinWidget;
		if (currentCommand != null) {
			final CommandEntry command = currentCommand;
			final Label accelerator;
			accelerator = new Label(group, SWT.NONE);
			if (shortcutIndex < SHORTCUT_KEYS.length) {
				// The leading '&' marks the character as the label's mnemonic, for example "&a"
				// for the eleventh command.
				String txt = "&" + String.valueOf(SHORTCUT_KEYS[shortcutIndex]);
				accelerator.setText(txt);
			}
			accelerator.setVisible(false);
			// SWTBot finds the widget through this data key, which combines a prefix with the
			// command name.
			accelerator.setData("org.eclipse.swtbot.widget.key", "shortcutKey " + command.getCommandName());
			shortcutLabels.add(accelerator);
			section.addControl(accelerator, null);
			// A pin button appears only for a command that is both pinned and pinnable. Otherwise
			// a spacer carries a tooltip: "System defined" when the command is pinned but not
			// pinnable, and "Auto-suggested" when it is not pinned.
			if (!command.isPinned() || !command.isPinnable()) {
				Label spacer = addSpacer(group, section);
				if (currentCommand.isPinned()) {
					if (currentCommand.isHelpCommand()) {
						spacer.setToolTipText("System defined help command");
					}
					else {
						spacer.setToolTipText("System defined command");
					}
				}
				else {
					if (currentCommand.isHelpCommand()) {
						spacer.setToolTipText("Auto-suggested help command");
					}
					else {
						spacer.setToolTipText("Auto-suggested command");
					}
				}
				pinWidget = spacer;
			}
			else {
				final ConfigElement parseElem = currentConfiguration;
				// The scope, if there is one, becomes a one-element path for the pin store; no
				// scope gives an empty path.
				final String[] path = (currentScope != null)
					? new String[]{currentScope}
					: new String[0];
				final ToolBar toolbar = new ToolBar(group, SWT.FLAT);
				final ToolItem pin = new ToolItem(toolbar, SWT.PUSH);
				final String tooltip = String.format("Unpin \"%s\" from: %s",command.getCommandName(),parseElem.describe(new String[0]));
				final Image pinImage;
				ImageRegistry ir = RalletixUi.getDefault().getImageRegistry();
				final String PIN_KEY = "GREEN_PIN";
				pinImage = ir.get(PIN_KEY);
				pin.setToolTipText(tooltip);
				pin.setImage(pinImage);
				// The listener starts in the pinned state and flips the button's image and tooltip
				// on each click.
				final SelectionListener toggler = new PinToggleListener(this, parseElem, command, path, pin, tooltip, pinImage);
				pin.addSelectionListener(toggler);
				pinWidget = pin;
				section.addControl(toolbar, null);
			}
			pinWidget.setData("org.eclipse.swtbot.widget.key", "pin " + command.getCommandName());
		}
		else {
			addSpacer(group, section);
			addSpacer(group, section);
		}
	}

	private static Label addSpacer(Composite group, PopupSection section) {
		final Label spacer = new Label(group, SWT.NONE);
		final GridData layout;
		layout = new GridData(SWT.FILL, SWT.CENTER, false, false);
		// A zero width hint lets the spacer take a grid cell without widening its column.
		layout.widthHint = 0;
		spacer.setLayoutData(layout);
		section.addControl(spacer, layout);
		return spacer;
	}

	@Override
	protected void onContentLaid(final Shell shell) {
		// Keyboard handling is installed only for a focusable popup; the activation listener and
		// the dispose listener share one TypedListener that wraps the key handler.
		if (isFocusable()) {
			final KeyStrokeHandler keyListener;
			keyListener = new KeyStrokeHandler(this);
			final TypedListener ctrlListener;
			ctrlListener = new TypedListener(keyListener);
			final ShellListener activationListener;
			activationListener = new ShellActivationAdapter(this, shell, ctrlListener);
			shell.addShellListener(activationListener);
			final DisposeListener disposeListener;
			disposeListener = new ShellDisposeListener(this, shell, ctrlListener);
			shell.addDisposeListener(disposeListener);
		}
	}

	protected void appendSeparator(StringBuilder plainText) {
		if (plainText.length() > 0) {
			// Adds a blank line only between pieces of text, never at the start.
			plainText.append("\n\n");
		}
	}

	protected boolean isTooltipHintsEnabled() {
		boolean b;
		b = RalletixUi.getDefault().getPreferenceStore().getBoolean("TooltipHints");
		return b;
	}
	
	@Override
	public void setInput(Object input) {
		// Shortcut state is cleared before super.setInput, so rows built for the new input number
		// their keys from '1' again and no old key strokes remain.
		shortcutIndex = 0;
		shortcutActions.clear();
		shortcutLabels.clear();
		super.setInput(input);
	}

	/**
	 * Loads the command's router, finds its editor with no parser, window or monitor, and shows
	 * the command name in the editor's status. Any failure is logged and shown in an error dialog.
	 */
	void runCommand(CommandEntry command) {
		Router router;
		router = resolveRouter(command);
		if (router != null) {
			try {
				RalletixEditor editor;
				editor = EditRouterProxy.discoverEditor(router, (ConfigurationParser) null, (IWorkbenchWindow) null, (IProgressMonitor) null);
				editor.showStatus(command.getCommandName());
			}
			catch (Exception ex) {
				IStatus s = RalletixUi.log(logger, LogLevel.ERROR, ex);
				final String TITLE = "Run command";
				ErrorDialog.openError(parentShell, TITLE, null, s);
				return;
			}
		}
	}

	/**
	 * Resolves the command name through the catalog's alias lookup, then runs a SendCommandAction
	 * on the text widget's shell for this element and command.
	 */
	void openSendCommand(CommandEntry command, ConfigElement context) {
		Router router;
		router = resolveRouter(command);
		if (router != null) {
			final CommandCatalog commandCatalog;
			commandCatalog = getCommandCatalog();
			final String description;
			description = commandCatalog.resolveAlias(command.getCommandName());
			SendCommandAction a;
			a = new SendCommandAction(getTextViewer().getTextWidget().getShell(), router, commandCatalog, description, context, command);
			a.run();
		}
	}

	/**
	 * A command without a router file cannot be launched: the user is told in an information
	 * dialog and callers get null, so they do nothing.
	 */
	private Router resolveRouter(CommandEntry command) {
		Router router;
		if (command.getRouterFile() == null) {
			String title = command.getCommandName();
			String msg = "Offline show command matching test mode - cannot launch command";
			MessageDialog.openInformation(parentShell, title, msg);
			return null;
		}
		router = RouterFileUtils.loadRouter(command.getRouterFile());
		return router;
	}

	public final static String getBindingHint() {
		String s;
		IBindingService bindingService = (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
		if (bindingService == null) {
			s = null;
		}
		else {
			final String FORMAT;
			FORMAT = "(Press %s in editor for same list)";
			final String NO_BINDING = "";
			final String assistCommand = "org.eclipse.jdt.ui.edit.text.java.correction.assist.proposals";
			final String key;
			// The hint text names the key bound to the quick assist proposals command, formatted
			// for display. With no binding service the result is null.
			key = bindingService.getBestActiveBindingFormattedFor(assistCommand);
			if (key == null) {
				s = NO_BINDING;
			}
			else {
				s = String.format(FORMAT, key);
			}
		}

		return s;
	}

	/**
	 * Supplies the catalog used by openSendCommand.
	 */
	protected abstract CommandCatalog getCommandCatalog();

	/**
	 * Supplies the store used by the listeners on the pin buttons.
	 */
	protected abstract PinStore getPinStore();

}
