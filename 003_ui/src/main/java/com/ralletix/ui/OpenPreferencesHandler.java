package com.ralletix.ui;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IWorkbenchWindow;

import com.ralletix.core.Strings;

/**
 * An Eclipse command handler that opens preference page in the "preference-page" command parameter.
 *
 */
public class OpenPreferencesHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) {
		// The parameter is passed on unchecked; openPreferencePage ignores an empty id.
		String preferencePageId = event.getParameter("preference-page");
		openPreferencePage(preferencePageId);
		return null;
	}
	
	/**
	 * Opens preference dialog for specified preferencePageId.
	 * @param preferencePageId id of the preference page to open.
	 */
	static void openPreferencePage(String preferencePageId) {
		// PreferencesAction calls this method too, so the empty-id check lives here rather than in
		// execute.
		if (Strings.isNotEmpty(preferencePageId)) {
			IWorkbenchWindow workbenchWindow = RalletixUi.getActiveWorkbenchWindow();
			// The dialog is parented to the active window's shell and opens under a busy cursor.
			BusyIndicator.showWhile(workbenchWindow.getShell().getDisplay(),
					new ShowPreferenceDialogRunnable(workbenchWindow.getShell(), preferencePageId));
		}
	}

}
