/*
 * Contract a router page offers its sections: the router, the page itself, its grid column count
 * and a runnable context.
 */
package com.ralletix.ui;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.operation.IRunnableContext;

public interface RouterPageHost extends DialogPageHost {
	public Router getRouter();

	public DialogPage getDialogPage();

	public int getGridColumns();
	
	public IRunnableContext getRunnableContext();
}
