/*
 * Lists a router command's parameters as proposals and shows a checkbox for pinning the typed text
 * to the command; on OK it applies any pin change and then shows the text in the router's editor.
 * setCommand must run before any pin state is used, because it loads the command's stored pins
 * into pinnedCommands. isPinned rebuilds currentPin from the combo text, and the refresh, the
 * selection listener and okPressed all call it. pinChanged records whether the user toggled the
 * checkbox away from the stored state, so refreshes driven by typing leave that choice in place.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import com.ralletix.core.BasicProposal;
import com.ralletix.core.CommandCatalog;
import com.ralletix.core.CommandEntry;
import com.ralletix.core.CommandParameter;
import com.ralletix.core.CommandPin;
import com.ralletix.core.CompletionProposal;
import com.ralletix.core.LogLevel;
import com.ralletix.core.ObservableModel;
import com.ralletix.core.PinStore;
import com.ralletix.core.Strings;

/**
 * Dialog for selecting options for a router command, running it, and optionally pinning it.
 */
public class PinCommandDialog extends QuickInsertDialog
{
    /** 'PIN Command' context help key. */
    public final static String PIN_COMMAND_KEY = "pinCommand";

    private final Router router;
    private final CommandCatalog commandPrompter;
    private final IBaseLabelProvider labelProvider = new CommandLabelProvider();
    private CommandEntry command;
    Button pinButton;

    private PinStore getPinService()
    {
        // The pin store comes from the catalog, so it depends on the commandPrompter passed to the
        // constructor.
        return getProposalSource().getPinStore();
    }

    /**
     * Instantiates dialog for specified router.
     * 
     * @param shell           parent shell.
     * @param router          router the command is run on.
     * @param commandPrompter service for providing command completion proposals.
     * 
     * @throws NullPointerException if router or commandPrompter is <code>null</code>.
     */
    public PinCommandDialog(Shell shell, Router router,
                            CommandCatalog commandPrompter)
    {
        super(shell);

        // Both arguments are checked before anything is stored, and each message names the
        // concrete class.
        if (router == null)
        {
            throw new NullPointerException(
                        String.format("%s: missing router", getClass().getSimpleName()));
        }
        this.router = router;

        if (commandPrompter == null)
        {
            throw new NullPointerException(
                        String.format("%s: missing commandPrompter", getClass().getSimpleName()));
        }
        this.commandPrompter = commandPrompter;
        
        // Runs after the null checks, so router is known to be set when its file is used for the
        // logger's marker.
        logger.setMarker(MarkerUtil.fileMarker(router.getRouterFile()));
    }

    /**
     * The router itself serves as the job; other methods reach it through this call for its name
     * and info.
     */
    @Override
    protected Router createJob()
    {
        return router;
    }

    @Override
    protected CommandCatalog getProposalSource()
    {
        return commandPrompter;
    }

    /**
     * Gets command for dialog.
     * 
     * @return command.
     */
    public CommandEntry getCommand()
    {
        return command;
    }

    /**
     * Sets command for dialog.
     * 
     * @param command new command.
     */
    public void setCommand(CommandEntry command)
    {
        this.command = command;
        // The catalog is told of the command first. A null command gives an empty pin set rather
        // than null, so later contains checks have a set to work on.
        getProposalSource().setCommand(command);
        
        if (command != null)
        {
            pinnedCommands = getPinService().getPins(command);
        }
        else
        {
            pinnedCommands = Collections.emptySortedSet();
        }
    }
    /**
     * Stored pins for the current command, sorted; null until setCommand runs.
     */
    private SortedSet<CommandPin> pinnedCommands;
    /**
     * The pin built from the combo text by the last isPinned call; refreshPinState reads it for
     * the tool tip.
     */
    private CommandPin currentPin;

    @Override
    protected boolean isJobEnabled()
    {
        return true;
    }

    @Override
    protected IBaseLabelProvider getLabelProvider()
    {
        return labelProvider;
    }
    
    @Override
    protected ObservableModel<String> getHistorySource()
    {
        // History lives in the router info list keyed "commands", the same list that okPressed
        // appends to.
        return createJob().getRouterInfo().listItems("commands");
    }
    
    @Override
    protected String getWindowTitle()
    {
        return createJob().getName();
    }
    
    @Override
    protected String getLabelText()
    {
        return "Select &option(s) for the command:";
    }
    
    @Override
    protected boolean hasHistoryAction()
    {
        return true;
    }

    @Override
    protected List<CompletionProposal> getProposalList()
    {
        // Returns null rather than an empty list when no command is set.
        if (getCommand() == null)
        {
            return null;
        }

        List<CompletionProposal> proposals = new ArrayList<CompletionProposal>();

        for (CommandParameter param : getCommand().getParameters())
        {
            // Inserting at index 0 reverses the parameter order: parameters a, b, c appear as c,
            // b, a.
            proposals.add(0, new BasicProposal(param.getLabel(),
                                        param.getSummary(), true, false));
        }

        return proposals;
    }

    @Override
    protected String getNullText()
    {
        return "Insert parameter from current edit path";
    }

    @Override
    protected void createExtraArea(Composite container)
    {
        super.createExtraArea(container);
        
        // The checkbox is created only when a command is set and has a non-empty pin location.
        // Otherwise pinButton stays null, and both the pin refresh and okPressed skip all pin
        // work.
        if (getCommand() != null)
        {
            String commandName = getCommand().getPinLocation();
            if (Strings.isNotEmpty(commandName))
            {
                pinButton = new Button(container, SWT.CHECK);
                String text = String.format("&Pin command to: %s", commandName);
                pinButton.setText(text);
    
                GridData data = new GridData(SWT.FILL,
                                             SWT.CENTER,
                                             false,
                                             false);
                // A small width hint combined with grabbed space lets the checkbox fill the row
                // without its long label setting the dialog's width.
                data.widthHint = 100;
                data.grabExcessHorizontalSpace = true;
                pinButton.setLayoutData(data);
                HelpUtil.setHelpAndKey(pinButton, getHelpContextId(), PIN_COMMAND_KEY);
                pinButton.addSelectionListener(new PinSelectionListener(this));
            }
        }
    }

    @Override
    protected void syncText()
    {
        // Every text sync also refreshes the checkbox, so its state follows what the user types.
        super.syncText();
        refreshPinState();
    }
   
    /**
     * Refreshes the tool tip of the pin button and, unless the user changed
     * it, its selection to match the current pin state.
     */
    private void refreshPinState()
    {
        if (pinButton == null)
        {
            return;
        }

        boolean pinned = isPinned();

        // Once the user has toggled the checkbox, typing no longer overrides it. For example, if
        // the user unticks a pinned entry and then types another pinned entry, the box stays
        // unticked.
        if (!pinChanged && pinned != pinButton.getSelection())
        {
            pinButton.setSelection(pinned);
        }

        String formatString;

        if (pinned)
        {
            // Takes the first stored pin at or after currentPin, which is the match that isPinned
            // just found; its user-defined flag picks the tool tip.
            CommandPin pinnedSystemDefined =
                pinnedCommands.tailSet(currentPin).first();

            if (pinnedSystemDefined != null && pinnedSystemDefined.isUserDefined())
            {
                formatString = "%s: is currently pinned";
            }
            else
            {
                formatString = "Unpin will be ignored.  %s: is system defined";
            }
        }
        else
        {
            formatString = "%s: is not currently pinned";
        }

        String toolTipText = String.format(formatString, currentPin.getName());
        pinButton.setToolTipText(toolTipText);
    }

    /** True if pinned status changed from the original pinned status. */
    boolean pinChanged;

    /**
     * Uses the same XOR as PinSelectionListener: ticked but not pinned gives true, ticked and
     * pinned gives false.
     */
    private void updatePinChanged()
    {
        pinChanged = pinButton.getSelection() ^ isPinned();
    }

    /**
     * Returns true if the combination of a command and pin text match a
     * pre-established pin.
     * 
     * @return true if the combination of a command and pin text match a
     *         pre-established pin.
     */
    final boolean isPinned()
    {
        // Has a side effect: currentPin is replaced on every call, so refreshPinState calls this
        // before reading currentPin.
        String pin = getComboControl().getText();
        currentPin = getPinService().toPin(getCommand(), pin);
        return pinnedCommands.contains(currentPin);
    }

    @Override
    protected String getHelpContextId()
    {
        return "com.ralletix.ui.command_selection_dialog";
    }

    @Override
    protected void okPressed()
    {
        // The trimmed text is what gets pinned or unpinned, shown in the editor status and added
        // to history.
        String pinString = getComboControl().getText().trim();

        if (pinButton != null && getCommand() != null)
        {
            boolean selection = pinButton.getSelection();

            // Stored pins change only when the checkbox differs from the current state, so
            // pressing OK with the box unchanged writes nothing.
            if (selection != isPinned())
            {
                if (selection)
                {
                    getPinService().pin(getCommand(), pinString);
                }
                else
                {
                    getPinService().unpin(getCommand(), pinString);
                }
            }
        }

        // onHistoryStart and onHistoryEnd bracket the editor work; the finally block ends it on
        // both success and failure.
        onHistoryStart();

        try
        {
            RalletixEditor editor =
                EditRouterProxy.discoverEditor(router, null, null, getProgressPart());
            editor.showStatus(pinString);
            getHistorySource().add(pinString);
        }
        catch (Exception e)
        {
            // On failure the error is logged and shown, and super.okPressed is not reached. Any
            // pin change made above has already been applied.
            IStatus status = RalletixUi.log(logger, LogLevel.ERROR, e);
            getProgressService().show(status, true);
            return;
        }
        finally
        {
            onHistoryEnd();
        }

        super.okPressed();
    }
}
