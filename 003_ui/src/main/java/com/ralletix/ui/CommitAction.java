/*
 * Runs a commit or rollback for router files from a navigator site by opening a save or rollback
 * wizard. When the commit operation allows a rollback point, run() passes itself, wrapped in a
 * SafeProgressRunnable, to the workbench progress service, whose call creates the point and then
 * opens the wizard. Otherwise the wizard opens directly with the operation's existing rollback
 * point. Both paths end in openWizard, which picks the files, may reuse an outstanding
 * confirmation's commit, applies options, fills the wizard and queues it to open on the display
 * thread. Errors from either path are logged and shown in one error dialog.
 */
package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.eclipse.ui.texteditor.ResourceAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitOptions;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;

public class CommitAction extends ResourceAction implements IRunnableWithProgress
{
	private static final Logger logger = LoggerFactory.getLogger(CommitAction.class.getName());
	public static final String COMMIT_ROUTER_ACTION_ID = "com.ralletix.ui.actions.commit-confirmed-router";
	public static final String ROLLBACK_ROUTER_ACTION_ID = "com.ralletix.ui.actions.rollback-confirmed-router";
	/**
	 * Loaded once by the static block below and handed to ResourceAction, which looks up the
	 * action's texts under the prefix given to the constructor.
	 */
	private static ResourceBundle BUNDLE;
	private final ICommonViewerWorkbenchSite workbenchSite;
	private final Router source;
	private final CommitOperation commitSource;
	/**
	 * Selects the rollback wizard, the rollback prompt and the per-file rollback points instead of
	 * the commit path.
	 */
	private final boolean rollback;
	static
	{
		BUNDLE = ResourceBundle.getBundle("com.ralletix.ui.actions.actions");
	}

    /**
     * Construct commit or rollback action.
     *
     * @param prefix - resource bundle prefix identifier
     * @param workbenchSite - workbench site
     * @param source - router to act on, may be null
     * @param commitSource - commit operation source
     * @param rollback - true to rollback, false to commit
     */
    public CommitAction(final String prefix, final ICommonViewerWorkbenchSite workbenchSite,
    		final Router source, final CommitOperation commitSource, final boolean rollback)
    {
        super(BUNDLE, prefix);
        // workbenchSite and commitSource are required and fail construction with the class name;
        // source may be null.
        if (workbenchSite == null)
            throw new NullPointerException(getClass().getSimpleName() + ": missing workbenchSite");
        this.workbenchSite = workbenchSite;
        this.source = source;
        if (commitSource == null)
            throw new NullPointerException(getClass().getSimpleName() + ": missing commitSource");
        this.commitSource = commitSource;
        this.rollback = rollback;
    }

    /**
	  * Run the action and show the commit wizard.
	  *
	  * @see org.eclipse.jface.action.IAction#run()
	  */
	@Override
	public void run()
	{
		Throwable error = null;
        // When a rollback point can be made, it is created under a forked, cancelable progress
        // dialog before the wizard opens. Otherwise the operation's current rollback point is used
        // directly.
        if (commitSource.isRollbackPossible())
        {
            try
            {
                PlatformUI.getWorkbench().getProgressService().run(true, true, new SafeProgressRunnable(this));
            }
            catch (InvocationTargetException e)
            {
                // The progress service wraps failures from run(IProgressMonitor), so the
                // underlying cause is logged and reported rather than the wrapper.
                RalletixUi.log(logger, LogLevel.ERROR, e.getTargetException());
                error = e.getTargetException();
            }
            catch (InterruptedException e)
            {
                RalletixUi.log(logger, LogLevel.ERROR, e);
                error = e;
            }
        }
        else
        {
            try
            {
                openWizard(commitSource.getRollbackPoint());
            }
            catch(Exception e)
            {
                RalletixUi.log(logger, LogLevel.ERROR, e);
                error = e;
            }
        }
        
        // One dialog covers both paths, and ExceptionFormatter turns the cause into its text.
        if (error != null)
        	MessageDialog.openError(workbenchSite.getShell(), "Commit", ExceptionFormatter.format(error));
	}

    @Override
    public void run(final IProgressMonitor monitor) throws InvocationTargetException
    {
        try
        {
            // Runs inside the progress service, and the monitor is passed on so creating the
            // rollback point can report progress.
            Commit rollbackPoint = commitSource.createRollbackPoint(monitor);
            openWizard(rollbackPoint);
        }
        catch(Exception e)
        {
            // Any exception, checked or not, is wrapped, and the progress service rethrows it to
            // run(), which unwraps it for the dialog.
            throw new InvocationTargetException(e);
        }
    }

	
	/**
	 * Open the wizard for commit/rollback.
	 *
	 * @param commit - rollback point to use, null if none
	 */
	private void openWizard(Commit commit)
	{
		List<IFile> files = getSelectedFiles(commit);

        // With no rollback point, a pending confirmation for the first file is reused only when
        // its save covers every selected file. For example, files [a, b] reuse it only if that
        // save includes both a and b.
        if ((commit == null) &&!files.isEmpty())
        {
            CommitJobOutcome lastJob = SaveRouters.getOutstandingConfirm(files.get(0));
            if ((lastJob != null) && lastJob.getSave().getFiles().containsAll(files))
                commit = lastJob.getCommitInput();
        }
		
		// The rollback point, possibly still null, and the direction go to the operation, which
		// returns the options registered on the wizard below.
		CommitOptions options = commitSource.applyRollbackPoint(commit, rollback);
		final IFile file;
		// The router's own file takes precedence. Without a router, the first selected file is
		// used, or null when none are selected.
		if (source != null)
			file = source.getRouterFile();
		else
		    file = !files.isEmpty() ? files.get(0) : null;

		// RollbackRoutersWizard is a subtype of SaveRoutersWizard, which the cast in the rollback
		// branch depends on.
		final SaveRoutersWizard wizard = !rollback ? new SaveRoutersWizard(workbenchSite, file)
		        : new RollbackRoutersWizard(workbenchSite, file);
	    // openDialog is called with false before files, options and prompt are set. The
	    // ShellOpener queued at the end runs only after this method returns.
	    wizard.openDialog(workbenchSite.getWorkbenchWindow().getShell(), false);         

        wizard.setFiles(files);
        wizard.registerConnection(options);

        if (!rollback)
            wizard.setPrompt("Press Finish to confirm commit, or Next to review options");
        else
        {
            wizard.setPrompt("Press Finish to rollback, or Next to review versions and options");
            // Every selected file gets the same rollback point. With no point, nothing is stored.
            if (commit != null)
            {
                RollbackRoutersWizard rollbackWizard = (RollbackRoutersWizard) wizard;
                for(IFile storedFile : files)
                {
                	rollbackWizard.putRollbackPoint(storedFile, commit);
                }
            }
        }

        // asyncExec defers the opener to the display thread, so it runs after this method returns,
        // whatever thread called it.
        Display.getDefault().asyncExec(new ShellOpener(this, wizard));
	}
    
    /**
     * Return files selected for commit/rollback.
     * 
     * @param commit - rollback point, or null as discovered
     * @return - selected files
     */
    protected List<IFile> getSelectedFiles(final Commit commit)
    {
        // The default selection is only the router's file and ignores the rollback point.
        // Subclasses may override this to return other files.
        return Collections.singletonList(source.getRouterFile());
    }
    
    /**
     * Create a wizard.
     * 
     * @param file - file to use
     * @return - new wizard that is ready to open
     */
    @SuppressWarnings("unused")
    private SaveRoutersWizard createWizard(final IFile file)
    {
        SaveRoutersWizard wizard;
        if (!rollback)
            wizard = new SaveRoutersWizard(workbenchSite, file);
        else
            wizard = new RollbackRoutersWizard(workbenchSite, file);
        
        wizard.openDialog(workbenchSite.getWorkbenchWindow().getShell(), false);
        
        return wizard;
    }
}
