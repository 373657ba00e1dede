package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.CommitOptions;
import com.ralletix.core.CommitPhase;
import com.ralletix.core.ConflictRule;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;
import com.ralletix.core.NamedConnectionInterest;

/**
 * Wizard that saves and commits the selected routers: a router selection page, one commit options page per
 * selected router, and a results page. Connections opened along the way are dropped when the wizard finishes,
 * is cancelled or its container is disposed.
 */
public class SaveRoutersWizard extends Wizard implements IPageChangedListener {
    /** Fully qualified class name. */
    public static final String CLASS_NAME = SaveRoutersWizard.class.getName();

    /** Logger. */
    private static final Logger logger = LoggerFactory.getLogger(SaveRoutersWizard.class);

    /** Track instances to generate unique names. */
    private static int instanceCount = 0;

    /** Initial file. */
    private final IFile initialFile;

    /** List of known wizard pages. */
    final List<ConfigWizardPage> pages = new ArrayList<ConfigWizardPage>();

    /** Reference to the router selection page. */
    private RouterSelectionPage selectPage;

    /** Our containing wizard dialog. */
    private SaveRoutersDialog wizardDialog;

    /** The workbench site. */
    private final ICommonViewerWorkbenchSite site;

    /** Files selected for commit. */
    private List<IFile> files = Collections.emptyList();

    /** Known connections. */
    private final Map<String, CommitOptions> connections = new HashMap<String, CommitOptions>();

    /** Prompt to use on the first page, if any. */
    private String prompt;

    /** Loaded files. */
    List<IFile> loadedFiles = Collections.emptyList();

    /** Context instance. */
    private final ConflictRule context = new NamedConnectionInterest("SaveRoutersWizard:"
            + (++SaveRoutersWizard.instanceCount));

    /** Set of files with connections to drop. */
    final Set<IFile> committedFiles = new HashSet<IFile>();

    /** Starting commit phase. */
    CommitPhase commitPhase = null;

    /** Last save operation performed. */
    SaveRouters operation = null;

    /** The results page. */
    private SaveResultsPage resultsPage;

    /**
     * Create the wizard.
     * 
     * @param site the workbench site
     * @param initialFile initial file to commit
     */
    public SaveRoutersWizard(ICommonViewerWorkbenchSite site, IFile initialFile) {
        // site is required, but initialFile may be null.
        if (site == null) {
            throw new NullPointerException(this.getClass().getSimpleName() + ": missing site");
        }

        this.site = site;
        this.initialFile = initialFile;

        setNeedsProgressMonitor(true);
        setForcePreviousAndNextButtons(true);
        setHelpAvailable(true);
    }

    @Override
    public String getWindowTitle() {
        return Messages.SaveRoutersWizard_SaveAndCommit;
    }

    /**
     * Create the Save and Commit dialog.
     * 
     * @param parent parent shell
     * @param blockOnOpen if false, the dialog gets a minimize button and does not block on open
     * @return the wizard dialog
     */
    public SaveRoutersDialog openDialog(Shell parent, boolean blockOnOpen) {
        SaveRoutersDialog dialog = new SaveRoutersDialog(parent, this);

        dialog.addShellStyle(SWT.RESIZE);
        // Removing the application-modal style leaves other windows usable while the wizard is
        // open.
        dialog.removeShellStyle(SWT.APPLICATION_MODAL);

        if (!blockOnOpen) {
            dialog.addShellStyle(SWT.MIN);
            dialog.setBlockOnOpen(false);
        }

        // Register the dialog so this wizard hears its page changes.
        setWizardDialog(dialog);
        return dialog;
    }

    @Override
    public void addPages() {
        super.addPages();

        // Router selection page.
        this.selectPage = new RouterSelectionPage(Messages.SaveRoutersWizard_SelectRouters, initialFile);
        addPage(this.selectPage);
    }

    /**
     * Return the wizard dialog hosting this wizard.
     * 
     * @return Returns the wizardDialog.
     * @throws NullPointerException if no dialog is set
     */
    public SaveRoutersDialog getWizardDialog() {
        // getWizardDialog fails fast until openDialog or setWizardDialog has been called.
        if (this.wizardDialog == null) {
            throw new NullPointerException(this.getClass().getSimpleName() + ": missing wizardDialog");
        }

        return this.wizardDialog;
    }

    /**
     * Set the wizard dialog.
     * 
     * @param dialog the hosting dialog, or null
     */
    public void setWizardDialog(SaveRoutersDialog dialog) {
        // Unregistering from the old dialog stops a replaced dialog from still sending page events
        // to this wizard.
        if (this.wizardDialog != null) {
            this.wizardDialog.removePageChangedListener(this);
        }

        this.wizardDialog = dialog;

        if (dialog != null) {
            dialog.addPageChangedListener(this);
        }
    }

    /**
     * Return the list of files being committed.
     * 
     * @return the list of files to watch.
     */
    public List<IFile> getFiles() {
        return this.files;
    }

    /**
     * Set the list of files which are being committed.
     * 
     * @param files the files to commit
     */
    public void setFiles(List<IFile> files) {
        this.files = files;

        // The selection is rechecked only once the page control exists; before that the page is
        // not built yet.
        if ((this.selectPage != null) && (this.selectPage.getControl() != null)) {
            this.selectPage.checkInitialSelection();
        }
    }

    /**
     * Get a registered connection from the wizard.
     * 
     * @param id the registered connection ID
     * @return the registered connection, or null if none is registered
     */
    public CommitOptions getConnection(String id) {
        return this.connections.get(id);
    }

    /**
     * Register a connection with the wizard and set it on the commit option pages with the same ID.
     * 
     * @param target the connection to set
     */
    public void registerConnection(CommitOptions target) {
        // A second connection with the same id replaces the first, and matching pages are updated
        // to the new one.
        this.connections.put(target.getConnectionId(), target);

        for (ConfigWizardPage page : getOptionPages()) {
            // Matches pages by page id; a page whose id matches no registered connection keeps its
            // current target.
            if (page.getName().equals(target.getConnectionId())) {
                page.setTarget(target);
            }
        }
    }

    /**
     * Get the prompt.
     * 
     * @return the prompt to display on the first page
     */
    public String getPrompt() {
        return prompt;
    }

    /**
     * Set a new prompt.
     * 
     * @param prompt the new prompt to display on the first page
     */
    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /**
     * Return all the individual commit option pages.
     * 
     * @return the pages
     */
    public List<ConfigWizardPage> getOptionPages() {
        return pages;
    }

    /**
     * Obtain the list of routers to save/commit.
     * 
     * @return the list
     */
    protected List<IFile> getSelectedRouters() {
        return this.selectPage.getSelectedFiles();
    }

    /**
     * Get the first commit options page.
     * 
     * @return the first page, or null if there are none
     */
    protected IWizardPage getInitialPage() {
        return getFirstPage();
    }

    /**
     * Get the options title.
     * 
     * @return the title
     */
    protected String getOptionsTitle() {
        return Messages.SaveRoutersWizardCommitOptionsPage_SaveAndCommitOptions;
    }

    /**
     * Load the commit option pages and return the first one.
     * 
     * @return the first page, or null if there are none
     */
    protected IWizardPage getFirstPage() {
        // May run a progress operation when the selection has changed since the pages were last
        // built.
        loadPages();

        if (!getOptionPages().isEmpty()) {
            // Show the first options page if there is one.
            return getOptionPages().get(0);
        } else {
            return null;
        }
    }

    /**
     * Return whether the window can be closed.
     * 
     * @return always false
     */
    public boolean isCloseAllowed() {
        // Always false; callers use this to block closing the window directly.
        return false;
    }

    /**
     * Return whether this wizard has commit pages. We always do.
     * 
     * @return always true
     */
    protected boolean hasCommitPages() {
        return true;
    }

    /**
     * Return the name of the operation.
     * 
     * @return the name
     */
    public String getOperationName() {
        return "Save/Commit";
    }

    /**
     * Get the list of commit phases to perform.
     * 
     * @return the list of commit phases to perform
     */
    protected List<CommitPhase> getCommitPhases() {
        return CommitPhase.COMMIT_PHASES;
    }

    /**
     * Get the commit phase to start with.
     * 
     * @return the commit phase to start with
     */
    protected CommitPhase getCommitPhase() {
        return this.commitPhase;
    }

    /**
     * Get the site.
     * 
     * @return the site
     */
    public ICommonViewerWorkbenchSite getSite() {
        return this.site;
    }

    /**
     * Get the conflict rule to apply to all file operations.
     * 
     * @return the context - it will have an appropriate display name
     */
    public ConflictRule getContext() {
        return context;
    }

    @Override
    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);

        // Drop the connections when the wizard's container is disposed.
        pageContainer.addDisposeListener(new WizardDisposeListener(this));
    }

    @Override
    public boolean performFinish() {
        // Finish is pressed twice: once to start the operation, then again on the results page
        // when the next phase is CLOSE, which closes the wizard.
        if ((this.operation != null) && (this.operation.getNextPhase() == CommitPhase.CLOSE)) {
            // The operation has reached its close phase, so this is finish for the results page.  Clean up and
            // close the wizard.
            return dropConnections();
        }

        // Otherwise start (or continue) the operation.
        CommitPhase startPhase = CommitPhase.CONNECT;

        // An operation left partway resumes at its next phase; otherwise it starts at CONNECT.
        if ((this.operation != null) && (this.operation.getNextPhase() != null)) {
            startPhase = this.operation.getNextPhase();
        }

        // Build a map of the settings of each options page, keyed by its ID.
        Map<String, FileCommitHandler> connectors = new LinkedHashMap<String, FileCommitHandler>();

        // Be sure that we actually obtain these before setting the options.
        loadPages();

        for (ConfigWizardPage p : getOptionPages()) {
            FileCommitHandler or = p.getSettings();

            connectors.put(or.getHandlerId(), or);
        }

        // Now create the operation and store it.
        this.operation = createOperation(connectors);

        if (this.operation != null) {
            this.operation.setStartingPhase(startPhase);
            // Remembered so that cancel or dispose drops their connections later.
            this.committedFiles.addAll(this.operation.getFiles());

            // Create the results page if necessary.
            if (this.resultsPage == null) {
                this.resultsPage = new SaveResultsPage("Save/Commit Results");
                this.resultsPage.setWizard(this);
            }

            this.resultsPage.setResults(this.operation);

            getContainer().showPage(this.resultsPage);

            // Run the operation in the dialog.
            try {
                // Runs forked and cancelable; the operation keeps its own phase so a later finish
                // can continue it.
                getWizardDialog().run(true, true, new SaveRoutersRunner(this));

                // Refresh the results page.
                this.resultsPage.updateStatus();
            } catch (InvocationTargetException e) {
                String message = ExceptionFormatter.format(e.getTargetException());

                RalletixUi.log(logger, LogLevel.ERROR, message, e);
                this.resultsPage.setErrorMessage(message);
            } catch (InterruptedException e) {
                String message = "Commit cancelled";

                RalletixUi.log(logger, LogLevel.INFO, message, e);
                this.resultsPage.setMessage(message, IMessageProvider.INFORMATION);
            }
        }

        // Always false here, so the wizard stays open on the results page.
        return false;
    }

    @Override
    public boolean performCancel() {
        return dropConnections();
    }

    /**
     * Prepare to save and commit.
     * 
     * @param connectors the page settings keyed by their IDs
     * @return a new save and commit operation
     */
    protected SaveRouters createOperation(Map<String, FileCommitHandler> connectors) {
        // Initialize the operation.
        return new SaveRouters(getSelectedRouters(), getCommitPhases(), getCommitPhase(), connectors, getContext());
    }

    /**
     * Load the pages for each selected file, but only if the selection has changed.
     */
    private void loadPages() {
        List<IFile> selected = getSelectedRouters();

        // A list comparison that also checks order; a reordered selection rebuilds the pages.
        if (!selected.equals(this.loadedFiles)) {
            // Files have changed - create the option pages.
            this.loadedFiles = selected;
            getOptionPages().clear();

            try {
                getContainer().run(true, true, new SaveOptionsRunner(this));
            } catch (InvocationTargetException e) {
                String message = ExceptionFormatter.format(e.getTargetException());

                RalletixUi.log(logger, LogLevel.ERROR, message, e);
                this.selectPage.setErrorMessage(message);
            } catch (InterruptedException e) {
                String message = "Commit options pages not shown - request cancelled";

                RalletixUi.log(logger, LogLevel.INFO, message, e);
                this.selectPage.setMessage(message);
            }
        }
    }

    /**
     * Open a connection to the router of a file and remember the file so that the connection is dropped later.
     * 
     * @param file the router file
     * @param monitor the progress reporter
     */
    protected void commitFile(IFile file, IProgressMonitor monitor) {
        Router router = RouterManager.getOrDiscoverInstance().getRouterForFile(file);

        router.getDeviceAccess().addInterest(getContext(), monitor);
        // Recording the file here lets dropConnections release this connection even if the commit
        // fails later.
        this.committedFiles.add(file);
    }

    /**
     * Drop the connections to all committed files.
     * 
     * @return true if the window may close, else false
     */
    final boolean dropConnections() {
        boolean retval = false;

        try {
            // With no committed files nothing is run, and the window may close.
            if (!committedFiles.isEmpty()) {
                getWizardDialog().run(true, true, new DropConnectionsRunnable(this));
            }

            // Only reached when the run finished without throwing; on failure or cancel the wizard
            // stays open.
            retval = true;
        } catch (InvocationTargetException e) {
            String message = ExceptionFormatter.format(e.getTargetException());

            RalletixUi.log(logger, LogLevel.ERROR, message, e);
            this.selectPage.setErrorMessage(message);
        } catch (InterruptedException e) {
            String message = "Commit options pages not shown - request cancelled";

            RalletixUi.log(logger, LogLevel.ERROR, message, e);
            this.selectPage.setMessage(message);
        }

        return retval;
    }

    @Override
    public void dispose() {
        super.dispose();

        if (this.resultsPage   != null){
            resultsPage.dispose();
        }
    }

    @Override
    public void pageChanged(PageChangedEvent event) {
        // If we changed to a page other than the results page, forget the last operation and its phase.
        Object newPage = event.getSelectedPage();

        // Leaving the results page forgets the operation, so the next finish starts again at
        // CONNECT.
        if (newPage != resultsPage) {
            this.commitPhase = null;
            this.operation = null;

            // Set the tool tip of the Next button for the new page.
            Button nextButton = getWizardDialog().getButton(IDialogConstants.NEXT_ID);

            if (nextButton != null) {
                if (newPage instanceof TopicWizardPage) {
                    // Set the next page we're going to.
                    nextButton.setToolTipText(String.format("Click Next to show the %s page",
                            ((TopicWizardPage) newPage).getTopicKey()));
                } else {
                    nextButton.setToolTipText(null);
                }
            }
        }
    }
}
