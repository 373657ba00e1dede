package com.ralletix.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.ISourceViewerExtension3;
import org.eclipse.jface.text.source.TextInvocationContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ralletix.core.IdentityFactory;
import com.ralletix.ui.ConfigurationDocument;
import com.ralletix.ui.ConfigurationEditor;
import com.ralletix.ui.ConfigureRouterAction;
import com.ralletix.ui.NewRouterWizard;
import com.ralletix.ui.RalletixEditor;
import com.ralletix.ui.RalletixUi;
import com.ralletix.ui.Router;
import com.ralletix.ui.RouterManager;

/**
 * The configuration jobs on the text router stand-in, whose router is the OpenSSH server that
 * tests/run-in-workbench starts and whose configuration is the file router.conf in that host's
 * files folder, through the program's own wizard, actions and router editor. The New Router test
 * runs first: the others use its router.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TextRouterJobsTest {

	private static final long TIMEOUT = 30000;

	private static final Path HOST = Path.of(System.getProperty("ralletix.test.sshDir", "/nonexistent")); //$NON-NLS-1$ //$NON-NLS-2$

	private static final String CONFIGURATION = "hostname lab\ninterface eth0\n  address 10.0.0.1\n  mtu 1500\n"; //$NON-NLS-1$

	private static final Display display = PlatformUI.getWorkbench().getDisplay();

	private static final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Ralletix"); //$NON-NLS-1$

	private static final IFile routerFile = project.getFile("textrouter.router/.router"); //$NON-NLS-1$

	@BeforeClass
	public static void useTheTestHost() throws Exception {
		IdentityFactory.setKnownHostsPath(HOST.resolve("known_hosts").toString()); //$NON-NLS-1$
		RalletixUi.getDefault().getPreferenceStore().setValue("sshPort", //$NON-NLS-1$
				Integer.parseInt(System.getProperty("ralletix.test.sshPort", "22"))); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(HOST.resolve("files/router.conf"), CONFIGURATION); //$NON-NLS-1$
	}

	@AfterClass
	public static void closeTheEditors() {
		ui(() -> page().closeAllEditors(false));
	}

	@Test
	public void job1NewRouterAndConfigureOpenTheHostsConfiguration() throws Exception {
		WizardDialog dialog = ui(() -> {
			NewRouterWizard wizard = new NewRouterWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
			WizardDialog opened = new WizardDialog(display.getActiveShell(), wizard);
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
		display.asyncExec(() -> press(shell, "Private Key")); //$NON-NLS-1$
		Shell keyDialog = await(() -> otherShell(shell));
		ui(() -> {
			List<Text> fields = controls(keyDialog, Text.class);
			fields.get(0).setText(Files.readString(HOST.resolve("pp_key"))); //$NON-NLS-1$
			fields.get(1).setText("pass phrase"); //$NON-NLS-1$
			return press(keyDialog, "OK"); //$NON-NLS-1$
		});
		// The type is chosen on the details page, then discovered from the discovery page.
		ui(() -> press(shell, "Discover details from the router")); //$NON-NLS-1$
		display.asyncExec(() -> press(shell, "Next >")); //$NON-NLS-1$
		Combo type = await(() -> combo(shell, "Text Router (stand-in)")); //$NON-NLS-1$
		ui(() -> {
			type.setText("Text Router (stand-in)"); //$NON-NLS-1$
			type.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			return press(shell, "< Back"); //$NON-NLS-1$
		});
		ui(() -> press(shell, "Discover details from the router")); //$NON-NLS-1$
		display.asyncExec(() -> press(shell, "Next >")); //$NON-NLS-1$
		await(() -> text(shell, "Model") != null && !text(shell, "Model").getText().isEmpty() ? "" : null); //$NON-NLS-1$ //$NON-NLS-2$
		ui(() -> {
			// The Unix host tests' router has the id the discovery found on this host too.
			text(shell, "Router ID").setText("textrouter-lab"); //$NON-NLS-1$ //$NON-NLS-2$
			text(shell, "File").setText("textrouter"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		});
		display.asyncExec(() -> press(shell, "Finish")); //$NON-NLS-1$
		await(() -> routerFile.exists() && shell.isDisposed() ? "" : null); //$NON-NLS-1$
		assertEquals("textrouter", router().getDeviceType()); //$NON-NLS-1$

		ui(() -> {
			ConfigureRouterAction configure = new ConfigureRouterAction(page(), null);
			configure.selectionChanged(new StructuredSelection(router()));
			assertTrue(configure.isEnabled());
			configure.run();
			return null;
		});
		ConfigurationDocument document = await(() -> page().getActiveEditor() instanceof RalletixEditor
				? ((RalletixEditor) page().getActiveEditor()).getConfigurationDocument() : null);
		await(() -> CONFIGURATION.equals(document.get()) ? "" : null);
		assertEquals("interface eth0", document.getDocumentModel().getChildren().get(1).getCommandText()); //$NON-NLS-1$
	}

	@Test
	public void job2TypingIsParsedAgainAndTheQuickFixRemovesTheRepeatedStatement() throws Exception {
		ConfigurationEditor editor = ui(() -> ((RalletixEditor) page().getActiveEditor()).getNestedConfigurationEditor());
		ConfigurationDocument document = ui(editor::getConfigurationDocument);
		ui(() -> {
			document.replace(document.getLength(), 0, "  mtu 1500\ninterface eth1\n  mtu 9000\n"); //$NON-NLS-1$
			return null;
		});
		IMarker problem = await(() -> {
			IMarker[] markers = routerFile.findMarkers("com.ralletix.ui.configuration-problem", true, 0); //$NON-NLS-1$
			return markers.length == 1 ? markers[0] : null;
		});
		assertTrue(problem.getAttribute(IMarker.MESSAGE, "").contains("mtu 1500")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("interface eth1", document.getDocumentModel().getChildren().get(2).getCommandText()); //$NON-NLS-1$

		ui(() -> {
			TextViewer viewer = editor.getActiveTextViewer();
			int offset = document.get().indexOf("mtu 1500"); //$NON-NLS-1$
			ICompletionProposal[] fixes = ((ISourceViewerExtension3) viewer).getQuickAssistAssistant().getQuickAssistProcessor()
					.computeQuickAssistProposals(new TextInvocationContext((ISourceViewer) viewer, offset, 0));
			fixes[fixes.length - 1].apply(document);
			return null;
		});
		await(() -> routerFile.findMarkers("com.ralletix.ui.configuration-problem", true, 0).length == 0 ? "" : null); //$NON-NLS-1$
		assertEquals(document.get().indexOf("mtu 1500"), document.get().lastIndexOf("mtu 1500")); //$NON-NLS-1$ //$NON-NLS-2$

		ui(() -> {
			editor.selectAndReveal(document.get().indexOf("mtu 9000"), 0); //$NON-NLS-1$
			editor.getAction("MoveLineUp").run(); //$NON-NLS-1$
			return null;
		});
		await(() -> document.get().indexOf("interface eth1") < document.get().indexOf("interface eth0") ? "" : null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		display.asyncExec(() -> editor.getAction("bookmark").run()); //$NON-NLS-1$
		Shell name = await(() -> display.getActiveShell() != null && display.getActiveShell().getText().contains("Bookmark") //$NON-NLS-1$
				? display.getActiveShell() : null);
		ui(() -> press(name, "OK")); //$NON-NLS-1$
		await(() -> routerFile.findMarkers("com.ralletix.ui.configuration-bookmark", true, 0).length == 1 ? "" : null); //$NON-NLS-1$
	}

	@Test
	public void job3RunCommandShowsTheHostsOutputOnTheRouterStatusPage() throws Exception {
		RalletixEditor editor = ui(() -> (RalletixEditor) page().getActiveEditor());
		ui(() -> {
			ConfigurationEditor nested = editor.getNestedConfigurationEditor();
			nested.selectAndReveal(editor.getConfigurationDocument().get().indexOf("mtu 1500"), 0); //$NON-NLS-1$
			page().activate(editor);
			return PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand("com.ralletix.ui.configuration.editor.run-command", null); //$NON-NLS-1$
		});
		String expected = (CONFIGURATION.substring(0, CONFIGURATION.indexOf("  mtu")).split("\n").length + 1) + ":  mtu 1500"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		await(() -> {
			for (StyledText text : controls(editor.getSite().getShell(), StyledText.class)) {
				if (text.getText().contains(expected)) {
					return text;
				}
			}
			return null;
		});
	}

	@Test
	public void job4SaveKeepsTheOfflineEditWhichIsOfferedAgainOnOpen() throws Exception {
		RalletixEditor editor = ui(() -> (RalletixEditor) page().getActiveEditor());
		String edited = ui(() -> {
			ConfigurationDocument document = editor.getConfigurationDocument();
			document.replace(document.getLength(), 0, "ip route 0.0.0.0/0 10.0.0.254\n"); //$NON-NLS-1$
			editor.getNestedConfigurationEditor().getAction("save").run(); //$NON-NLS-1$
			return document.get();
		});
		IFile offline = routerFile.getParent().getFile(new org.eclipse.core.runtime.Path("router.conf.offline")); //$NON-NLS-1$
		await(() -> offline.exists() && !editor.isDirty() ? "" : null); //$NON-NLS-1$
		assertEquals(edited, Files.readString(offline.getLocation().toFile().toPath()));

		RalletixUi.getDefault().getPreferenceStore().setValue("EDITED_OFFLINE_NO_CONFLICT", "always"); //$NON-NLS-1$ //$NON-NLS-2$
		ui(() -> {
			page().closeAllEditors(false);
			ConfigureRouterAction configure = new ConfigureRouterAction(page(), null);
			configure.selectionChanged(new StructuredSelection(router()));
			configure.run();
			return null;
		});
		await(() -> page().getActiveEditor() instanceof RalletixEditor
				&& ((RalletixEditor) page().getActiveEditor()).getConfigurationDocument() != null
				&& edited.equals(((RalletixEditor) page().getActiveEditor()).getConfigurationDocument().get()) ? "" : null); //$NON-NLS-1$
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static Router router() {
		return ui(() -> RouterManager.getOrDiscoverInstance().getRouterForFile(routerFile));
	}

	private static <T> T ui(Callable<T> task) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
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

	private static <T> T await(Callable<T> check) throws InterruptedException {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < deadline) {
			T value = ui(check);
			if (value != null) {
				return value;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("timed out"); //$NON-NLS-1$
	}

	private static Shell otherShell(Shell wizard) {
		for (Shell shell : display.getShells()) {
			if (shell != wizard && shell.isVisible() && shell.getParent() == wizard) {
				return shell;
			}
		}
		return null;
	}

	private static <T extends Control> List<T> controls(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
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
	private static Text text(Composite root, String label) {
		for (Label candidate : controls(root, Label.class)) {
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

	private static Combo combo(Composite root, String item) {
		for (Combo combo : controls(root, Combo.class)) {
			if (combo.indexOf(item) >= 0) {
				return combo;
			}
		}
		return null;
	}

	private static Object press(Composite root, String label) {
		for (Button button : controls(root, Button.class)) {
			if (button.getText().replace("&", "").equals(label) && button.isEnabled()) { //$NON-NLS-1$ //$NON-NLS-2$
				if ((button.getStyle() & SWT.CHECK) != 0) {
					button.setSelection(!button.getSelection());
				}
				button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
				return button;
			}
		}
		throw new AssertionError("no button " + label); //$NON-NLS-1$
	}
}
