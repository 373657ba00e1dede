package com.ralletix.ui;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

import com.ralletix.core.CommandCatalog;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.CompletionProposal;
import com.ralletix.core.ConflictRule;
import com.ralletix.core.CoreErrorAdapter;
import com.ralletix.core.ConnectionOperation;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogLevel;
import com.ralletix.core.MessageInfo;
import com.ralletix.core.ObservableModel;
import com.ralletix.core.ConnectionInterest;
import com.ralletix.core.Strings;

/**
 * Base class for dialogs that have a combo-box and table for easy entry.
 *
 */
public abstract class QuickInsertDialog extends SelectionStatusDialog
{
    /** OK status. */
    public static final Status OK_STATUS = new Status(IStatus.OK, "com.ralletix.ui", "");

    /**
     * Data key value set on the back tool item so UI tests can find it; changing it breaks lookups
     * that use this key.
     */
    public static final String BACK = "back";

    /** Logger instance to use. */
    protected final LogContext logger = new LogContext(getClass());

    /** Empty-proposals constant. */
    static final List<CompletionProposal> EMPTY_PROPOSALS =
        Collections.emptyList();

    /** Command-completion quick-assist command Id. */
    private static final String FIRST_QUICK_INSERT_ID =
        "com.ralletix.ui.first-quick-insert";

    /** Dialog prompt. */
    private String prompt = "Please type or select:";

    /** Width of the dialog. */
    private final int widthHint;

    /** Content provider used by the viewer. */
    private final IStructuredContentProvider contentProvider =
        new ElementsContentProvider();

    /** Combo-box control. */
    Combo combo;

    /** Pending caret or <code>null</code> if none. */
    Point pendingCaret;

    /** Caret lock. */
    final Object caretLock = new Object();

    /** Initial text to show. */
    private String initialText;

    /** Back tool item. */
    private ToolItem backItem;

    /** Tool item of the history action. */
    private ToolItem historyItem;

    /** Action displaying the history items. */
    CommandMenuAction historyAction;

    /** Viewer to lookup the string entered. */
    CheckboxTableViewer tableViewer;

    /** Status panel below the table. */
    private StatusPanel progressService;

    /** Device progress indicator. */
    ProgressMonitorPart progressPart;

    /** Progress lock. */
    final Object progressLock = new Object();

    /** Binding of the progress part. */
    private ProgressPartMonitor progressBinding;

    /** Should Cancel be ignored? */
    boolean cancelBlocked = false;

    /** Close lock. */
    final Object closeLock = new Object();

    /** Keybindings for the back button. */
    KeyStroke[] backKeyStrokes;

    /** Keystrokes for quick-assist proposals. */
    KeyStroke[] assistKeyStrokes;

    /** Keystrokes for first-proposal matching. */
    KeyStroke[] quickInsertKeyStrokes;

    /** OK tracker. */
    boolean okEnabled = false;

    /** OK lock. */
    private final Object okLock = new Object();

    /** Button creation tracker. */
    private boolean buttonCreated = false;


    /** Setting-text flag. */
    boolean settingText = false;

    /** Should we ignore updates? */
    boolean skipUpdate = false;

    /** Source for command completion information. */
    final ConnectionOperation<List<CompletionProposal>, CommitConfirmSource> proposalsObservable =
            new CommandLoader(this);

    /** Pending lookup handle, or <code>null</code> if none. */
    volatile ConflictRule lookupJob = null;

    /** Job building the table, or <code>null</code> if none. */
    DeviceJob currentJob;

    /** Job lock. */
    final Object jobLock = new Object();

    /** Last query we've refreshed the table with. */
    String lastQuery = null;

    /** Is there a pending query? */
    boolean pendingRefresh = false;

    /**
     * @param shell Parent shell.
     */
    protected QuickInsertDialog(Shell shell)
    {
        super(shell);

        // Drops application modality and adds a minimize box, so the workbench stays usable while
        // the dialog is up.
        setShellStyle(getShellStyle() & ~SWT.APPLICATION_MODAL | SWT.MIN);
        // open() returns at once instead of running an event loop; results arrive through
        // listeners and okPressed.
        setBlockOnOpen(false);
        // Half the parent shell width, e.g. a 1200-pixel shell gives a 600-pixel content width
        // hint.
        widthHint = shell.getSize().x / 2;

        // get the keystrokes we'll need
        backKeyStrokes =
            KeyBindingUtil.getKeyStrokes(
                ActionFactory.BACKWARD_HISTORY.getCommandId());
        // Reuses the key binding of the JDT quick-assist command; an empty result leaves this
        // shortcut with no keys.
        assistKeyStrokes =
            KeyBindingUtil.getKeyStrokes(
                "org.eclipse.jdt.ui.edit.text.java.correction.assist.proposals");
        quickInsertKeyStrokes = KeyBindingUtil.getKeyStrokes(
            FIRST_QUICK_INSERT_ID);
    }

    /** @return Prompt to display. */
    public String getPrompt()
    {
        return prompt;
    }

    /** @param newPrompt Prompt to display. */
    public void setPrompt(String newPrompt)
    {
        prompt = newPrompt;
    }

    public String getInitialText()
    {
        return initialText;
    }

    public void setInitialText(String newInitialText)
    {
        initialText = newInitialText;
    }

    /** @return <code>true</code> to not place the caret after the initial text. */
    protected boolean suppressInitialSelection()
    {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);

        // A null or empty title keeps whatever title the superclass set.
        if (Strings.isNotEmpty(getWindowTitle()))
        {
            shell.setText(getWindowTitle());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected Control createDialogArea(Composite composite)
    {
        // create the composite to hold the widgets
        Composite dialogArea = (Composite)super.createDialogArea(composite);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(
            composite, getHelpContextId());

        Composite contentComposite = new Composite(dialogArea, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = widthHint;
        contentComposite.setLayoutData(gridData);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        contentComposite.setLayout(gridLayout);

        // create the label widget
        Label promptLabel = new Label(contentComposite, SWT.NONE);
        promptLabel.setText(getPrompt());

        // create composite for the drop-down and history
        final Composite comboComposite = new Composite(contentComposite,
                                                       SWT.NONE);
        comboComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        comboComposite.setLayout(layout);


        // create the combo
        combo = new Combo(comboComposite, SWT.DROP_DOWN);
        GridData comboData = new GridData(GridData.FILL_HORIZONTAL);
        combo.setLayoutData(comboData);
        combo.setToolTipText(getComboTooltip());
        populateCombo();

        // create the composite for the label and history
        Composite historyComposite = new Composite(comboComposite, SWT.NONE);
        historyComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout historyLayout = new GridLayout();
        historyLayout.numColumns = 2;
        historyLayout.marginWidth = 0;
        historyLayout.marginHeight = 0;
        historyComposite.setLayout(historyLayout);

        Label labelWidget = new Label(historyComposite, SWT.NONE);
        labelWidget.setText(getLabelText());
        labelWidget.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        ToolBar toolBar = new ToolBar(historyComposite, SWT.FLAT);
        backItem = new ToolItem(toolBar, SWT.PUSH);
        ISharedImages sharedImages =
            PlatformUI.getWorkbench().getSharedImages();

        String tooltip =
            getBackTooltip();
        tooltip = KeyBindingUtil.withShortcut(tooltip, backKeyStrokes);
        backItem.setToolTipText(tooltip);
        backItem.setImage(sharedImages.getImage(ISharedImages.IMG_TOOL_BACK));

        // set the key used by swtbot
        backItem.setData("org.eclipse.swtbot.widget.key", BACK);

        if (hasHistoryAction())
        {
            historyAction = new CommandMenuAction(this);
            ActionContributionItem actionItem =
                new ActionContributionItem(historyAction);
            int itemCount = toolBar.getItemCount();
            // The action may add no item, so the count is compared before and after; historyItem
            // stays null if nothing was added.
            actionItem.fill(toolBar, itemCount);
            if (toolBar.getItemCount() > itemCount)
            {
                historyItem = toolBar.getItem(itemCount);
            }
        }

        // create the table
        tableViewer = CheckboxTableViewer.newCheckList(comboComposite,
            SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.VIRTUAL);
        tableViewer.setContentProvider(contentProvider);
        tableViewer.setLabelProvider(getLabelProvider());
        applyDialogFont(tableViewer.getTable());

        GridData tableData =
            new GridData(GridData.FILL_BOTH);
        // Sized for about fifteen rows at the current font's row height.
        tableData.heightHint = tableViewer.getTable().getItemHeight() * 15;
        tableViewer.getTable().setLayoutData(tableData);

        // add the bottom area, if any
        createExtraArea(contentComposite);

        // add the status panel
        progressService = new StatusPanel();
        progressService.setAsync(true);
        progressService.createPanel(contentComposite).setLayoutData(
            new GridData(GridData.FILL_HORIZONTAL));

        // add the device progress monitor
        progressPart = new ProgressMonitorPart(contentComposite, null);
        GridData progressData = new GridData(GridData.FILL_HORIZONTAL);
        progressPart.setLayoutData(progressData);

        // Bound here and detached only in close(), after the shell closed successfully.
        progressBinding = ProgressPartMonitor.attach(progressPart);

        combo.addModifyListener(new ComboTextListener(this));
        combo.addKeyListener(new ShortcutKeyListener(this));

        labelWidget.addTraverseListener(new TraverseToTableListener(this));
        tableViewer.addCheckStateListener(new CheckStateListener(this));
        tableViewer.addDoubleClickListener(new DoubleClickListener(this));
        tableViewer.getTable().addMouseListener(new TableMouseListener(this));
        tableViewer.getTable().addTraverseListener(
            new TraverseKeyListener(this));

        backItem.addSelectionListener(new BackButtonListener(this));
        // add a key-down filter on the display while the dialog area exists
        TypedListener listener = new TypedListener(new KeyBindingListener(this));
        // A display filter sees key-down events from every widget on the display, so it must be
        // removed when the area is disposed or it outlives the dialog.
        dialogArea.getDisplay().addFilter(SWT.KeyDown, listener);
        dialogArea.addDisposeListener(
            new FilterRemovalListener(this, dialogArea, listener));

        // scroll the table with the mouse wheel over the dialog area
        dialogArea.addMouseWheelListener(new TableWheelListener(this));

        applyDialogFont(contentComposite);

        // A null initial text shows an empty combo and leaves no pending caret.
        String text = getInitialText() != null ? getInitialText() : "";
        getComboControl().setText(text);

        if ((getInitialText() != null) && !suppressInitialSelection())
        {
            synchronized (caretLock)
            {
                // Caret goes after the initial text; it is applied when the combo first gains
                // focus.
                pendingCaret = new Point(text.length(), text.length());
            }
        }

        getComboControl().addFocusListener(
            new SelectionRestoreFocusListener(this));

        // Added before the caret listener so a prefix match records its caret before the modify
        // event restores it.
        getComboControl().addVerifyListener(new PrefixVerifyListener(this));

        getComboControl().addModifyListener(new CaretRestoreListener(this));
        getComboControl().setFocus();

        return dialogArea;
    }

    /**
     * Move the selection to the first or last element in the list.
     *
     * @param event Input event.
     * @param first <code>true</code> if the first element should be selected.
     */
    void moveSelectionFromKey(KeyEvent event, boolean first)
    {
        // When the drop-down list is open, the key is left to the combo.
        if (!combo.getListVisible())
        {
            Table table;
            if (((table = tableViewer.getTable()).getItemCount() > 0)
                && (table.getItemCount() > 0))
            {
                int i;
                if (first)
                {
                    i = 0;

                    // if the first element is an OK, pick the following item, if any
                    if (((CompletionProposal)tableViewer.getElementAt(0)).isOk()
                        && (table.getItemCount() > 1))
                    {
                        i++;
                    }
                }
                else
                {
                    i = table.getItemCount() - 1;
                }
                table.setSelection(i);
                table.setFocus();
            }
            // Consumes the key even when the table is empty, so the combo never handles it.
            event.doit = false;
        }
    }

    /**
     * Move the focus back to the text when leaving the first or last element.
     *
     * @param event Input event.
     * @param first <code>true</code> if leaving from the first element.
     */
    void moveSelectionFromTraverse(
        TraverseEvent event, boolean first)
    {
        Table table;
        int[] selections;

        // Only a single selection on the edge row returns focus; any other traversal goes on
        // inside the table.
        if (((selections = (table = tableViewer.getTable()).getSelectionIndices())
                 .length == 1)
            && (selections[0] == (first ? 0 : table.getItemCount() - 1)))
        {
            // move the focus to the text
            getComboControl().setFocus();

            // move the caret to the end
            int len = getComboControl().getText().length();
            getComboControl().setSelection(new Point(len, len));

            event.doit = false;
        }
    }

    /**
     * Populate all items from history.
     */
    private void populateCombo()
    {
        List<String> list;
        // A null history leaves the combo items untouched.
        if ((list = getHistorySource().getItems()) != null)
        {
            String[] allItems = new String[list.size()];
            for (int i = 0; i < list.size(); i++)
            {
                allItems[i] = getProposalSource().toDisplayText((String)list.get(i));
            }
            combo.setItems(allItems);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected Control createButtonBar(Composite composite)
    {
        Control toReturn = super.createButtonBar(composite);
        // okEnabled may be set before the buttons exist; this replays the last requested state
        // once the OK button is there.
        synchronized (okLock)
        {
            buttonCreated = true;
            setOkEnabled(okEnabled);
        }
        return toReturn;
    }

    /** @return Combo widget. */
    protected Combo getComboControl()
    {
        return combo;
    }

    /**
     * @param text Text to set.
     */
    protected void setComboText(String text)
    {
        getComboControl().setText(text);
        getComboControl().setFocus();
        Point point = new Point(text.length(), text.length());
        getComboControl().setSelection(point);

    }

    /**
     * Select the text from the given offset to the end.
     *
     * @param end Offset to select from.
     */
    void setCaret(int end)
    {
        // set focus to the text
        getComboControl().setFocus();

        // select from the given offset to the end
        int len = getComboControl().getText().length();
        // Clamps the start to the text length, e.g. end 10 with text "abc" selects (3, 3).
        Point point = new Point(Math.min(end, len), len);
        getComboControl().setSelection(point);
    }

    /**
     * Set proposals for the application.
     *
     * @param proposals Proposals to show.
     */
    protected void setProposals(final List<CompletionProposal> proposals)
    {
        // syncExec blocks the caller until the table is updated on the UI thread, so this may be
        // called from a job thread.
        getTableViewer().getTable().getDisplay().syncExec(
            new TableRefreshRunnable(this, proposals));
    }

    /**
     * @param items Items.
     * @param proposals Proposals.
     * @return <code>true</code> if the number of items and list elements
     *   match up.
     */
    static boolean sameItems(
        TableItem[] items, List<CompletionProposal> proposals)
    {
        if (items.length != proposals.size())
        {
            return false;
        }

        for (int i = 0; i < items.length; i++)
        {
            // Compares by prefix, since a row's label may add text after the proposal name.
            if ((items[i].getText() == null)
                || !items[i].getText().startsWith(
                    proposals.get(i).getName()))
            {
                return false;
            }
        }
        return true;
    }

    /** @return Table viewer. */
    protected CheckboxTableViewer getTableViewer()
    {
        return tableViewer;
    }

    /** @return Back item. */
    protected ToolItem getBackItem()
    {
        return backItem;
    }

    /** @return Status panel. */
    protected StatusPanel getProgressService()
    {
        return progressService;
    }

    /** @return Device connection. */
    protected Router createJob()
    {
        // Subclasses whose proposal source needs a job must override this; the base throws on any
        // call.
        throw new IllegalStateException(String.format(
            "Device jobs not supported by %s - ICommandPrompter#needsConnectionToPrompt()==true",
            getClass().getSimpleName()));
    }

    /** @return Observable providing command completion. */
    protected ConnectionInterest<CommitConfirmSource> getProposalsObservable()
    {
        return proposalsObservable;
    }

    protected boolean isJobEnabled()
    {
        return false;
    }

    /** @return Progress part. */
    protected ProgressMonitorPart getProgressPart()
    {
        return progressPart;
    }

    /** @return Progress part wrapper. */
    protected ProgressPartMonitor getProgressBinding()
    {
        return progressBinding;
    }

    /**
     * @return Object containing proposal data.
     */
    protected abstract CommandCatalog getProposalSource();

    /**
     * @return Provider providing the labels to use.
     */
    protected abstract IBaseLabelProvider getLabelProvider();

    /**
     * @return History source object.
     */
    protected abstract ObservableModel<String> getHistorySource();

    /** @return Window title. */
    protected String getWindowTitle()
    {
        return null;
    }

    /**
     * @return Label text.
     */
    protected abstract String getLabelText();

    /**
     * @return <code>true</code> if there is a history action
     */
    protected boolean hasHistoryAction()
    {
        return false;
    }

    /**
     * @return Proposal list or <code>null</code> if there is none.
     */
    protected abstract List<CompletionProposal> getProposalList();

    /** @return <code>true</code> if there are proposals available. */
    protected boolean hasProposals()
    {
        List<CompletionProposal> proposals;
        if (((proposals = getProposalList()) == null)
            || proposals.isEmpty())
        {
            return false;
        }
        return true;
    }

    /**
     * @return Text to use if there is a <code>null</code> proposal, or null if none.
     */
    protected String getNullText()
    {
        return null;
    }

    /**
     * Create additional controls below the ones created.
     *
     * @param parent Parent component.
     */
    protected void createExtraArea(Composite parent)
    {
    }

    /**
     * @return Combo tooltip, or <code>null</code> if none.
     */
    protected String getComboTooltip()
    {
        return null;
    }

    /**
     * @return Back button tooltip.
     */
    protected String getBackTooltip()
    {
        return "Back one word";
    }

    /**
     * @return <code>true</code> if the dialog should auto-accept a selection
     *   in the table.
     */
    protected boolean isAutoAccept()
    {
        return false;
    }

    /**
     * @return Help context ID for the dialog.
     */
    protected abstract String getHelpContextId();

    /**
     * Refresh the proposals and content types.
     */
    void refreshProposals()
    {
        // Modify events caused by syncText are ignored here, so setting the text does not start
        // another query.
        if (!settingText)
        {
            // Rows are cleared first, so a query that runs as a job shows an empty table until its
            // results arrive.
            getTableViewer().getTable().removeAll();

            synchronized (jobLock)
            {
                lastQuery = getComboControl().getText();
                pendingRefresh = false;
                getBackItem().setEnabled(Strings.isNotEmpty(lastQuery));

                if (currentJob == null)
                {
                    // Only one job runs at a time; a refresh that arrives while one is running is
                    // only flagged as pending.
                    if (getProposalSource().requiresJob(lastQuery))
                    {
                        currentJob = new RouterSearchJob(this, createJob());
                        currentJob.schedule();
                    }
                    else
                    {
                        IStatus status = OK_STATUS;
                        setProposals(getProposalSource().getProposals(lastQuery));

                        syncComboItems();

                        // show the current status
                        CoreErrorAdapter error;
                        if ((error = getProposalSource().getLastMessage()) != null)
                        {
                           status = statusFor(error);
                        }

                        if (getProgressService() != null)
                        {
                            getProgressService().show(status, false);
                        }

                        // the OK button is not enabled by default
                        setOkEnabled(true);
                    }
                }
                else
                {
                    pendingRefresh = true;
                }
            }
        }

        // Reset even when the refresh was skipped because text was being set.
        skipUpdate = false;
    }

    /**
     * @param error Object holding status.
     * @return Status from given object.
     */
    static IStatus statusFor(final CoreErrorAdapter error)
    {
        // Errors that are not MessageInfo are reported at ERROR severity.
        int status = IStatus.ERROR;

        if (error instanceof MessageInfo)
        {
            status = Severities.toStatusSeverity(((MessageInfo)error).getSeverity());
        }

        return new Status(status, "com.ralletix.ui", error.getShortMessage());
    }

    /** Synchronize the combo text with the proposal source. */
    protected void syncComboItems()
    {
        if (Strings.isNotEmpty(getProposalSource().getLastInput()))
        {
            getComboControl().getDisplay().syncExec(new TextSyncRunnable(this));
        }
    }

    /** Synchronize the text with the proposal source's current text. */
    protected void syncText()
    {
        // A pending query means newer user text is on its way, so it must not be overwritten with
        // the source's older text.
        if (!pendingRefresh
            && !getProposalSource().getLastInput().equals(getComboControl().getText()))
        {
            try
            {
                // The flag stops refreshProposals from reacting to this programmatic setText;
                // finally clears it even if setting fails.
                settingText = true;
                lastQuery = getProposalSource().getLastInput();
                setComboText(lastQuery);
            }
            finally
            {
                settingText = false;
            }
        }
    }

    /**
     * Select the given index.
     *
     * @param index Index to select.
     */
    protected void syncCaret(final int index)
    {
        if (Strings.isNotEmpty(getProposalSource().getLastInput()))
        {
            getComboControl().getDisplay().syncExec(new CommandRunnable(this, index));
        }
    }

    /**
     * @param selection Selection to use.
     */
    void selectFromViewer(final StructuredSelection selection)
    {
        // nothing to do if something isn't selected
        if (!(selection.isEmpty()))
        {
            selectProposal(selection.getFirstElement());
            if (isAutoAccept())
            {
                okPressed();
            }
        }
    }

    /**
     * Select the given proposal, asking for user input if needed.
     *
     * @param selected Selected item.
     */
    final void selectProposal(Object selected)
    {
        if (selected instanceof CompletionProposal)
        {
            CompletionProposal proposal;
            proposal = (CompletionProposal)selected;

            if (proposal.isOk())
            {
                okPressed();
            }
            else
            {
                // Direct proposals are applied to the text; any other kind needs a typed value, so
                // its check is undone and focus goes back to the text.
                if (proposal.isDirect())
                {
                    // apply the proposal to the current text
                    setComboText(
                        getProposalSource().getCompletionText(
                            getComboControl().getText(), proposal));
                }
                else
                {
                    Status status = new Status(IStatus.INFO,
                        "com.ralletix.ui",
                        String.format("Please type in the value for %s",
                                      proposal.getName()));
                    getProgressService().show(status, false);
                    getTableViewer().setChecked(selected, false);

                    // return the focus to the text
                    getComboControl().setFocus();
                }
            }
        }
    }

    /** Go back one word. */
    protected void backPressed()
    {
        setComboText(
            getProposalSource().getParentPrefix(getComboControl().getText()));
    }

    /** Open the history menu, if any. */
    protected void runBackAction()
    {
        if (historyItem != null)
        {
            ToolBarUtil.notifyDropDown(historyItem);
            historyAction.refreshMenuItems();
        }
    }


    /**
     * Run the first proposal, if any.
     */
    void runFirstProposal()
    {
        if (hasProposals())
        {
            CompletionProposal proposal =
                getProposalList().get(0);
            // Runs only when getProposalList holds at least one element.
            new CommandOptionAction(this, proposal, 1).run();
        }
    }


    /** {@inheritDoc} */
    @Override
    protected void cancelPressed()
    {
        // While cancelBlocked is set, Cancel and Escape do not close the dialog.
        if (!cancelBlocked)
        {
            super.cancelPressed();
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean close()
    {
        synchronized (progressLock)
        {
            // Cancels any running monitor, then nulls the field so later progress calls skip it.
            if (progressPart != null)
            {
                progressPart.setCanceled(true);
                progressPart = null;
            }
        }

        synchronized (jobLock)
        {
            if (lookupJob != null)
            {
                try
                {
                    // Any failure is logged and the handle is still cleared, so closing goes
                    // ahead.
                    createJob().getDeviceAccess().removeInterest(lookupJob, null);
                }
                catch (Exception e)
                {
                    RalletixUi.log(logger, LogLevel.ERROR, e);
                }
                lookupJob = null;
            }
        }

        boolean toReturn;
        synchronized (closeLock)
        {
            // The binding is detached only if the shell actually closed; a refused close keeps it
            // attached.
            if ((toReturn = super.close()) && (progressBinding != null))
            {
                progressBinding.detach();
                progressBinding = null;
            }
        }

        return toReturn;
    }

    /**
     * Called at the beginning of the history request.
     */
    protected void onHistoryStart()
    {
        getShell().getDisplay().syncExec(new ViewerEnabler(this));
    }

    /**
     * Called at end of history request.
     */
    protected void onHistoryEnd()
    {
        getShell().getDisplay().syncExec(new ViewerDisabler(this));
    }

    /**
     * @param enabled Enable/disable the OK button.
     */
    protected void setOkEnabled(boolean enabled)
    {
        synchronized (okLock)
        {
            // grab the OK button.
            okEnabled = enabled;
            Button button;
            // Before the buttons exist only the flag is stored; createButtonBar applies it later.
            if (buttonCreated && ((button = getButton(IDialogConstants.OK_ID)) != null))
            {
                button.getDisplay().syncExec(
                    new TextDependentEnabler(this, button, enabled));
            }
        }
    }

    /**
     * Presses OK on the dialog for listeners of this package.
     *
     * @param dialog Dialog.
     */
    static void okPressed(QuickInsertDialog dialog)
    {
        dialog.okPressed();
    }

    /**
     * @param dialog Dialog.
     * @param id Button id.
     * @return The dialog's button with the given id, for listeners of this package.
     */
    static Button getButton(QuickInsertDialog dialog, int id)
    {
        return dialog.getButton(id);
    }

    /**
     * Computes no result.
     */
    protected void computeResult()
    {
    }
}
