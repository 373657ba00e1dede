package com.ralletix.tests;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import com.ralletix.ui.NewRouterWizard;

/**
 * What the in-workbench tests share to drive the workbench: running on the display thread, waiting
 * for a state, and finding and pressing the widgets of a dialog by their labels.
 */
final class WorkbenchUi {

	/**
	 * Milliseconds that await keeps polling before it fails.
	 */
	static final long TIMEOUT = 30000;

	/**
	 * This is read when the class loads, so the workbench must already be running.
	 */
	static final Display display = PlatformUI.getWorkbench().getDisplay();

	/** The folder of the test host that tests/run-in-workbench starts (tests/ssh-host). */
	static final Path HOST = Path.of(System.getProperty("ralletix.test.sshDir", "/nonexistent")); //$NON-NLS-1$ //$NON-NLS-2$

	private WorkbenchUi() {
	}

	/**
	 * @return the shell of the New Router wizard, opened on the project, with the test host's address
	 *         and this user filled in
	 */
	static Shell newRouterWizard(IProject project) {
		WizardDialog dialog = ui(() -> {
			NewRouterWizard wizard = new NewRouterWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
			WizardDialog opened = new WizardDialog(display.getActiveShell(), wizard);
			// Otherwise open would run the dialog's event loop inside syncExec and not return
			// until the wizard closed.
			opened.setBlockOnOpen(false);
			opened.open();
			return opened;
		});
		Shell shell = dialog.getShell();
		ui(() -> {
			text(shell, "Hostname/IP Address").setText("127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
			text(shell, "Login user").setText(System.getProperty("user.name")); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		});
		return shell;
	}

	/**
	 * @return the wizard's Private Key dialog, with the test host's passphrase key and the given
	 *         passphrase filled in
	 */
	static Shell privateKeyDialog(Shell wizard, String passphrase) throws InterruptedException {
		// This goes through asyncExec because the button opens a dialog whose event loop would
		// keep syncExec from returning; await then finds that dialog.
		display.asyncExec(() -> press(wizard, "Private Key")); //$NON-NLS-1$
		Shell keyDialog = await(() -> otherShell(wizard));
		ui(() -> {
			// This relies on the dialog's order: the first visible text field takes the key, and
			// the second takes the passphrase.
			List<Text> fields = controls(keyDialog, Text.class);
			fields.get(0).setText(Files.readString(HOST.resolve("pp_key"))); //$NON-NLS-1$
			fields.get(1).setText(passphrase);
			return null;
		});
		return keyDialog;
	}

	/**
	 * Creates a router of the text router stand-in on the test host through the New Router wizard:
	 * the type is chosen on the details page, then discovered from the discovery page.
	 *
	 * @param routerFile the router's file, in the folder named by the wizard's File field
	 */
	static void newTextRouter(IFile routerFile, String routerId) throws Exception {
		Shell shell = newRouterWizard(routerFile.getProject());
		Shell keyDialog = privateKeyDialog(shell, "pass phrase"); //$NON-NLS-1$
		ui(() -> press(keyDialog, "OK")); //$NON-NLS-1$
		ui(() -> press(shell, "Discover details from the router")); //$NON-NLS-1$
		// The press is asynchronous so this thread is free to await its outcome while it runs.
		display.asyncExec(() -> press(shell, "Next >")); //$NON-NLS-1$
		Combo type = await(() -> combo(shell, "Text Router (stand-in)")); //$NON-NLS-1$
		ui(() -> {
			type.setText("Text Router (stand-in)"); //$NON-NLS-1$
			// setText fires no Selection event, so the listeners are notified by hand. Going back
			// then lets discovery run again for the chosen type.
			type.notifyListeners(SWT.Selection, new Event());
			return press(shell, "< Back"); //$NON-NLS-1$
		});
		ui(() -> press(shell, "Discover details from the router")); //$NON-NLS-1$
		display.asyncExec(() -> press(shell, "Next >")); //$NON-NLS-1$
		// The details page counts as loaded once discovery has filled in Model.
		await(() -> text(shell, "Model") != null && !text(shell, "Model").getText().isEmpty() ? "" : null); //$NON-NLS-1$ //$NON-NLS-2$
		ui(() -> {
			// The Unix host tests' router has the id the discovery found on this host too.
			text(shell, "Router ID").setText(routerId); //$NON-NLS-1$
			// For example, a parent folder "lab.router" gives "lab"; every ".router" in the name
			// is removed.
			text(shell, "File").setText(routerFile.getParent().getName().replace(".router", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return null;
		});
		display.asyncExec(() -> press(shell, "Finish")); //$NON-NLS-1$
		// The wizard is done only when the file exists and the wizard has closed.
		await(() -> routerFile.exists() && shell.isDisposed() ? "" : null); //$NON-NLS-1$
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * @return what the task returns, run on the display thread
	 */
	static <T> T ui(Callable<T> task) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		// Exceptions from the task reach this thread wrapped in IllegalStateException, and a null
		// result comes back as null.
		display.syncExec(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw new IllegalStateException(failure.get());
		}
		return result.get();
	}

	/**
	 * @return the first value other than null that the check returns within {@link #TIMEOUT}
	 */
	static <T> T await(Callable<T> check) throws InterruptedException {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		// The check runs on the display thread on each pass, and an exception from it ends the
		// wait at once.
		while (System.currentTimeMillis() < deadline) {
			T value = ui(check);
			if (value != null) {
				return value;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("timed out"); //$NON-NLS-1$
	}

	/**
	 * @return a visible shell whose parent is the given one, or null
	 */
	static Shell otherShell(Shell parent) {
		for (Shell shell : display.getShells()) {
			if (shell != parent && shell.isVisible() && shell.getParent() == parent) {
				return shell;
			}
		}
		return null;
	}

	static <T extends Control> List<T> controls(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
			// isVisible is false when an ancestor is hidden, so controls on hidden pages are
			// skipped, though their composites are still walked.
			if (type.isInstance(child) && child.isVisible()) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(controls((Composite) child, type));
			}
		}
		return found;
	}

	/**
	 * @return the visible text field that follows the label in its parent
	 */
	static Text text(Composite root, String label) {
		for (Label candidate : controls(root, Label.class)) {
			// Mnemonic ampersands are ignored, so "&File" matches "File". Only the sibling
			// directly after the label counts.
			if (candidate.getText().replace("&", "").equals(label)) { //$NON-NLS-1$ //$NON-NLS-2$
				Control[] siblings = candidate.getParent().getChildren();
				for (int i = 0; i < siblings.length - 1; i++) {
					if (siblings[i] == candidate && siblings[i + 1] instanceof Text) {
						return (Text) siblings[i + 1];
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return the first visible combo that offers the item, or the first visible combo when the item is null
	 */
	static Combo combo(Composite root, String item) {
		for (Combo combo : controls(root, Combo.class)) {
			if (item == null || combo.indexOf(item) >= 0) {
				return combo;
			}
		}
		return null;
	}

	static Object press(Composite root, String label) {
		for (Button button : controls(root, Button.class)) {
			if (button.getText().replace("&", "").equals(label) && button.isEnabled()) { //$NON-NLS-1$ //$NON-NLS-2$
				// notifyListeners does not change a check box's state, so the box is toggled first
				// and listeners see the new value.
				if ((button.getStyle() & SWT.CHECK) != 0) {
					button.setSelection(!button.getSelection());
				}
				button.notifyListeners(SWT.Selection, new Event());
				// The button is returned so press can serve as a Callable. A disabled or missing
				// button ends in AssertionError.
				return button;
			}
		}
		throw new AssertionError("no button " + label); //$NON-NLS-1$
	}
}
