/*
 * Checks that a prefixed help id resolves to its context text, then has the workbench display that
 * help and searches every open shell's widget tree for a label with exactly that text, disposing
 * the shell it finds.
 */
package com.ralletix.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.junit.Test;

/**
 * Help: a com.ralletix.ui help id of the form prefix.anchor, answered by RalletixContextProvider
 * through the context of its prefix (contexts.xml), is shown by the workbench's help UI.
 */
public class HelpTest {

	@Test
	public void aPrefixedHelpIdShowsTheDescriptionOfItsDialog() throws Exception {
		String id = "com.ralletix.ui.jump_host.field";
		IContext context = HelpSystem.getContext(id);
		assertNotNull(id, context);
		assertEquals("The Jump Host dialog.", context.getText());
		IWorkbenchHelpSystem help = PlatformUI.getWorkbench().getHelpSystem();
		assertTrue("the workbench has no help UI", help.hasHelpUI());
		Display display = PlatformUI.getWorkbench().getDisplay();
		Shell[] shown = new Shell[1];
		// Displaying and scanning happen in one UI-thread run, so the scan sees only shells that
		// exist once displayHelp returns; a help window opened later would be missed.
		display.syncExec(() -> {
			help.displayHelp(id);
			for (Shell shell : display.getShells()) {
				if (shows(shell, context.getText())) {
					// If several shells show the text, the last one scanned is kept and disposed.
					shown[0] = shell;
				}
			}
		});
		assertNotNull("the context is not shown", shown[0]);
		display.syncExec(shown[0]::dispose);
	}

	/**
	 * Depth-first search that returns true as soon as any Label in the control's tree has exactly
	 * the text; a label that only contains it does not count.
	 */
	private static boolean shows(Control control, String text) {
		if (control instanceof Label && text.equals(((Label) control).getText())) {
			return true;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				if (shows(child, text)) {
					return true;
				}
			}
		}
		return false;
	}
}
