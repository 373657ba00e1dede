package com.ralletix.ui;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Part listener shared by all {@link ConfigurationEditor}s: the compare menu of an editor is
 * contributed while the editor (or the router editor holding it) is the active part, and taken
 * back when it is deactivated.
 */
class EditorActivationListener extends PartListenerAdapter {

	/**
	 * Activation and deactivation both take the editor's menu lock, so adding and removing its
	 * compare menu contribution never interleave.
	 */
	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		final ConfigurationEditor editor = editorOf(partRef);
		if (editor != null) {
			synchronized (editor.menuLock) {
				editor.addMenuContribution();
			}
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
		final ConfigurationEditor editor = editorOf(partRef);
		if (editor != null) {
			synchronized (editor.menuLock) {
				// The factory is kept for the next activation; it is disposed with the editor.
				if (editor.menuService != null && editor.menuContributionFactory != null) {
					editor.menuService.removeContributionFactory(editor.menuContributionFactory);
				}
			}
		}
	}

	/**
	 * @param partRef a part reference
	 * @return the configuration editor the part is or holds, or null
	 */
	private static ConfigurationEditor editorOf(IWorkbenchPartReference partRef) {
		// False keeps a part that is not yet restored from being created just for this check; such
		// a part gives null and is skipped.
		final IWorkbenchPart part = partRef.getPart(false);
		if (part instanceof RalletixEditor) {
			return ((RalletixEditor) part).getNestedConfigurationEditor();
		}
		return null;
	}
}
