package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.Saveable;

/**
 * The {@link Saveable} of a {@link ConfigurationEditor}, through which the workbench saves it
 * (e.g. when the workbench closes). A save forced by closing goes to the router through the save
 * wizard with the router locked; otherwise the editor saves as usual.
 */
public class ConfigurationSavable extends Saveable {

	/**
	 * Set when the editor is about to close, so the next save goes through the save wizard with the
	 * router locked; cleared by a save.
	 */
	boolean forceSave = false;

	private final ConfigurationEditor editor;

	/**
	 * @param editor the editor saved
	 */
	public ConfigurationSavable(ConfigurationEditor editor) {
		if (editor == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing editor"); //$NON-NLS-1$
		}
		this.editor = editor;
	}

	@Override
	public String getName() {
		return editor.getPartName();
	}

	@Override
	public String getToolTipText() {
		return editor.getTitleToolTip();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		final EditInput input = editor.getEditInput();
		return input == null ? null : input.getImageDescriptor();
	}

	/**
	 * A cancelled save wizard cancels the monitor, so the workbench keeps the editor open.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Without a router the flag is ignored and stays set.
		if (forceSave && editor.hasRouter()) {
			// The flag is cleared before the wizard opens, so after a cancel the next save takes
			// the ordinary path unless the flag is set again.
			forceSave = false;
			// The monitor may be null; then a cancel is not reported.
			if (editor.saveWithDialog(true) == Window.CANCEL && monitor != null) {
				monitor.setCanceled(true);
			}
		}
		else {
			editor.doSave(monitor);
		}
	}

	@Override
	public boolean isDirty() {
		return editor.isDirty();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ConfigurationSavable && ((ConfigurationSavable) obj).editor == editor;
	}

	@Override
	public int hashCode() {
		// This is the identity hash of the editor, matching equals, which compares editors by
		// reference.
		return System.identityHashCode(editor);
	}
}
