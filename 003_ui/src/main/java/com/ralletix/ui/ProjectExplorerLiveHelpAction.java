package com.ralletix.ui;

import org.eclipse.help.ILiveHelpAction;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectExplorerLiveHelpAction implements ILiveHelpAction
{
    /**
     * Package-visible so that ProjectExplorerShowTask can log through it.
     */
    final static Logger logger = LoggerFactory.getLogger(ProjectExplorerLiveHelpAction.class);
	
	public ProjectExplorerLiveHelpAction()
	{
	}
	
	/**
	 * Called by the help system during an expansion of the initialization string that the action is provided with.
	 */
	@Override
	public void setInitializationString(final String data)
	{
	}
	
	/**
	 * Called when the action is run.
	 */
	@Override
	public void run()
	{
		// syncExec is used because help live actions may be invoked off the UI thread. This call
		// blocks until the view has been shown.
		PlatformUI.getWorkbench().getDisplay().syncExec(new ProjectExplorerShowTask(this));
	}
}
