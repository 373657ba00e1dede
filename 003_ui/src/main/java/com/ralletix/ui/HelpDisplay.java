/*
 * Static helper that opens help for a context identifier.
 */
package com.ralletix.ui;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.ui.PlatformUI;

public class HelpDisplay
{
	private HelpDisplay()
	{
	}
	
	public static void displayHelp2(final String contextId)
	{
        final IContext context = HelpSystem.getContext(contextId);
        // When the context has related topics, the first topic's href is opened directly. With no
        // context, or an empty topic list, the workbench shows help by context id instead.
        if ((context != null) && (context.getRelatedTopics() != null) && (context.getRelatedTopics().length > 0))
        {
            IHelpResource topic = context.getRelatedTopics()[0];
            PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(topic.getHref());
        }
        else
        {
            PlatformUI.getWorkbench().getHelpSystem().displayHelp(contextId);
        }
	}
}
