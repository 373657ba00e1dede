/*
 * Drives the router jobs end to end against an SSH host on this machine, through the shared
 * WorkbenchUi helpers, which run widget work on the display thread and poll with await until a
 * state appears. The class setup points identity checks at the test host's known_hosts and sets
 * the SSH port preference before any test runs. Every later test reaches the router through
 * router(), which finds it by the file the first test writes, so the name-ascending order matters.
 * duplicate writes extra routers beside it, and local runs commands on this machine to get the
 * values the router must report.
 */
package com.ralletix.tests;

import static com.ralletix.tests.WorkbenchUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.ConnectionRequest;
import com.ralletix.core.ConnectionSettings;
import com.ralletix.core.ConnectionTestException;
import com.ralletix.core.ConnectionTester;
import com.ralletix.core.DeviceAccess;
import com.ralletix.core.IdentityFactory;
import com.ralletix.core.NamedConnectionInterest;
import com.ralletix.core.StringProperty;
import com.ralletix.ui.EditRouterProxy;
import com.ralletix.ui.NewRouterWizard;
import com.ralletix.ui.RalletixUi;
import com.ralletix.ui.Router;
import com.ralletix.ui.RouterException;
import com.ralletix.ui.RouterContextType;
import com.ralletix.ui.RouterManager;
import com.ralletix.ui.TemplateRunAction;

/**
 * The router jobs on a Unix host (the OpenSSH server that tests/run-in-workbench starts, port and
 * keys from ralletix.test.sshPort and ralletix.test.sshDir), through the program's own wizard,
 * property page and connection classes. The New Router test runs first: the others use its router.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnixHostJobsTest {

	/**
	 * A handle only: the wizard in job1 and duplicate create the router files inside it.
	 */
	private static final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Ralletix"); //$NON-NLS-1$

	/**
	 * Written by job1's Finish and read back by router(), so every later test depends on this file
	 * existing.
	 */
	private static final IFile routerFile = project.getFile("127.0.0.1.router/.router"); //$NON-NLS-1$

	/**
	 * Runs before any test, so job1's discovery already uses the test host's port and known_hosts.
	 * An unset ralletix.test.sshPort falls back to 22, and a value that is not a number makes
	 * parseInt throw, which fails every test in the class.
	 */
	@BeforeClass
	public static void useTheTestHost() {
		IdentityFactory.setKnownHostsPath(HOST.resolve("known_hosts").toString()); //$NON-NLS-1$
		RalletixUi.getDefault().getPreferenceStore().setValue("sshPort", //$NON-NLS-1$
				Integer.parseInt(System.getProperty("ralletix.test.sshPort", "22"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void job1NewRouterDiscoversTheHostAndCreatesItsFile() throws Exception {
		Shell shell = newRouterWizard(project);
		Shell keyDialog = privateKeyDialog(shell, "wrong"); //$NON-NLS-1$
		// The wrong passphrase must leave the dialog open with this message; labels also collects
		// text fields, so the message is found whichever kind of widget shows it.
		await(() -> labels(keyDialog).contains("Passphrase not correct") ? "" : null); //$NON-NLS-1$
		ui(() -> {
			// Text fields come in visible order: field 0 holds the key and field 1 the passphrase,
			// as privateKeyDialog fills them, and field 2 must be non-empty before OK is pressed.
			controls(keyDialog, Text.class).get(1).setText("pass phrase"); //$NON-NLS-1$
			assertFalse(controls(keyDialog, Text.class).get(2).getText().isEmpty());
			return press(keyDialog, "OK"); //$NON-NLS-1$
		});
		// The press goes through asyncExec rather than ui, so this thread does not wait inside
		// syncExec while discovery runs; the end of discovery shows as a non-empty Model field.
		display.asyncExec(() -> press(shell, "Next >")); //$NON-NLS-1$
		await(() -> text(shell, "Model") != null && !text(shell, "Model").getText().isEmpty() ? "" : null); //$NON-NLS-1$ //$NON-NLS-2$
		// Discovery tried SSH and SFTP only: the other rows show no result.
		assertEquals(List.of("SSH: Successful+", "TELNET: ", "SFTP: Successful+", "FTP: ", "FTP_OVER_CLI: "), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				ui(() -> rows((Composite) ((WizardDialog) shell.getData()).getCurrentPage().getPreviousPage().getControl())));
		display.asyncExec(() -> press(shell, "Finish")); //$NON-NLS-1$
		// Waiting for both the file and the closed shell means the save has finished before
		// router() loads the file.
		await(() -> routerFile.exists() && shell.isDisposed() ? "" : null); //$NON-NLS-1$
		Router router = router();
		assertEquals("unix", router.getDeviceType()); //$NON-NLS-1$
		assertEquals(local("hostid"), router.getRouterId()); //$NON-NLS-1$
		assertEquals(local("uname", "-m"), router.getModel()); //$NON-NLS-1$ //$NON-NLS-2$
		String file = Files.readString(routerFile.getLocation().toFile().toPath());
		// The saved file must not contain the key text, while the router's local properties still
		// hold it.
		assertTrue(file, file.contains("xsi:type=\"secure\"") && !file.contains("PRIVATE KEY")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(router.getLocalProperties().getProperty("sshPrivateKey").contains("PRIVATE KEY")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void job2PropertiesSaveAndResetFromTheHost() throws Exception {
		Router router = router();
		// The page opens without blocking so that this thread can keep driving it; the page id
		// selects which property page is shown.
		PreferenceDialog dialog = ui(() -> {
			PreferenceDialog opened = PreferencesUtil.createPropertyDialogOn(display.getActiveShell(), router,
					"com.ralletix.ui.RouterPropertyPage2", null, null); //$NON-NLS-1$
			opened.setBlockOnOpen(false);
			opened.open();
			return opened;
		});
		Shell shell = dialog.getShell();
		ui(() -> {
			text(shell, "Description").setText("lab host"); //$NON-NLS-1$ //$NON-NLS-2$
			// "stale" is a value that hostid never prints, so a match after the reset proves the
			// field was reloaded from the host.
			text(shell, "Host ID").setText("stale"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		});
		display.asyncExec(() -> press(shell, "Reset from router")); //$NON-NLS-1$
		await(() -> local("hostid").equals(text(shell, "Host ID").getText()) ? "" : null); //$NON-NLS-1$ //$NON-NLS-2$
		ui(() -> {
			// Description is typed again after the reset, so the saved value is "lab host"
			// whatever the reset put in the field.
			text(shell, "Description").setText("lab host"); //$NON-NLS-1$ //$NON-NLS-2$
			return press(shell, "Apply and Close"); //$NON-NLS-1$
		});
		// The file is read right after the press returns, so the save must be complete by then.
		assertTrue(Files.readString(routerFile.getLocation().toFile().toPath()).contains("<description>lab host</description>")); //$NON-NLS-1$
	}

	@Test
	public void job2JumpHostChainAndLoop() throws Exception {
		Router host = router();
		Router copy = duplicate(host, "copy.router", "copy-id"); //$NON-NLS-1$ //$NON-NLS-2$
		// The copy uses the host as its jump host, so resolving the copy gives the host object
		// itself.
		copy.getLocalProperties().setProperty(new StringProperty("jumpHost", host.getRouterId())); //$NON-NLS-1$
		List<String> seen = new ArrayList<>();
		assertSame(host, copy.resolveJumpHost(seen));
		// Pointing the host back at the copy closes the loop: copy, host, copy. The same seen list
		// is passed to every call, and the third call must throw.
		host.getLocalProperties().setProperty(new StringProperty("jumpHost", "copy-id")); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			assertSame(copy, host.resolveJumpHost(seen));
			copy.resolveJumpHost(seen);
			fail();
		} catch (RouterException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("routing loop")); //$NON-NLS-1$
		} finally {
			// Clearing the host's jump host in finally keeps later tests, which use the same
			// router object, from connecting through the copy.
			host.getLocalProperties().setProperty(new StringProperty("jumpHost", null)); //$NON-NLS-1$
		}
	}

	@Test
	public void job3TestConnectionReportsSuccessAndTheClosedPort() throws Exception {
		Router router = router();
		ConnectionTester tester = new ConnectionTester(router.getDeviceAccess());
		tester.runTest(null);
		assertTrue(tester.getMessage(), tester.getMessage().contains("SSH: logged in to 127.0.0.1")); //$NON-NLS-1$
		Router closed = duplicate(router, "closed.router", "closed-id"); //$NON-NLS-1$ //$NON-NLS-2$
		// Port 1 is expected to have no listener on this machine, so the tester must throw with
		// the refusal rather than report success.
		closed.getLocalProperties().setProperty(new StringProperty("sshPort", "1")); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			new ConnectionTester(closed.getDeviceAccess()).runTest(null);
			fail();
		} catch (ConnectionTestException e) {
			assertTrue(e.getShortMessage(), e.getShortMessage().contains("Connection refused")); //$NON-NLS-1$
		}
	}

	@Test
	public void job4And5TheUnixDeviceEditorRefusesTheRouterEditor() {
		// A Unix host has no router editor: there is no editor id, and asking for editor input
		// throws with this exact message.
		EditRouterProxy editor = EditRouterProxy.findRouterFor(router());
		assertFalse(editor.hasEditorId());
		try {
			editor.createInput(router(), null);
			fail();
		} catch (UnsupportedOperationException e) {
			assertEquals("Attempt to configure Unix host", e.getMessage()); //$NON-NLS-1$
		}
	}

	@Test
	public void job6DuplicateCopiesTheRouterAndItsStoredKey() {
		Router source = router();
		NewRouterWizard wizard = ui(() -> {
			NewRouterWizard opened = new NewRouterWizard();
			// Opening the wizard on a router selection rather than on a project makes it a
			// duplicate: the target is the router's project, and the model and stored key are
			// carried over.
			opened.init(PlatformUI.getWorkbench(), new StructuredSelection(source));
			return opened;
		});
		assertEquals(project, wizard.getTargetContainer());
		assertEquals(source.getModel(), wizard.getRouter().getModel());
		assertEquals(source.getLocalProperties().getProperty("sshPrivateKey"), //$NON-NLS-1$
				wizard.getRouter().getLocalProperties().getProperty("sshPrivateKey")); //$NON-NLS-1$
	}

	@Test
	public void job7IdleConnectionIsPolledAndClosedWhenDropped() throws Exception {
		DeviceAccess access = router().getDeviceAccess();
		AtomicInteger polls = new AtomicInteger();
		JobChangeAdapter counter = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Jobs are matched by simple class name, so each finished poll job counts once in
				// the listener.
				if ("ConnectionPollJob".equals(event.getJob().getClass().getSimpleName())) { //$NON-NLS-1$
					polls.incrementAndGet();
				}
			}
		};
		Job.getJobManager().addJobChangeListener(counter);
		NamedConnectionInterest interest = new NamedConnectionInterest("idle"); //$NON-NLS-1$
		try {
			// The interest keeps the connection open while idle; the request just hands back the
			// session so the test can inspect it.
			access.addInterest(interest, null);
			CommitConfirmSource session = access.execute(new ConnectionRequest<CommitConfirmSource>() {
				@Override
				public CommitConfirmSource executeOn(CommitConfirmSource source, IProgressMonitor monitor) {
					return source;
				}
			}, null);
			// During the wait at least two poll jobs must finish, and the session must still be
			// open and able to run whoami.
			Thread.sleep(3500);
			assertTrue(String.valueOf(polls.get()), polls.get() >= 2);
			assertFalse(session.isStale() || session.isClosed());
			assertEquals(local("whoami"), session.execute("whoami", null)); //$NON-NLS-1$ //$NON-NLS-2$
			long start = System.currentTimeMillis();
			// Removing the last interest must close the session within the disconnect timeout plus
			// one second.
			access.removeInterest(interest, null);
			assertTrue(session.isClosed());
			assertTrue(System.currentTimeMillis() - start <= ConnectionSettings.disconnectTimeoutMillis + 1000);
		} finally {
			// The listener is removed even on failure, so it counts no jobs from later tests.
			Job.getJobManager().removeJobChangeListener(counter);
		}
	}

	@Test
	public void job8ExternalToolFillsInTheRouterVariables() throws Exception {
		Path out = Files.createTempDirectory("tools"); //$NON-NLS-1$
		TemplateRunAction action = new TemplateRunAction(new Template("touch", "", RouterContextType.CONTEXT_ID, //$NON-NLS-1$ //$NON-NLS-2$
				"touch " + out + "/${address}-${userName}-${unset}-end", false)); //$NON-NLS-1$ //$NON-NLS-2$
		action.setTargets(List.of(router()));
		ui(() -> {
			action.run();
			return null;
		});
		// A variable that the router has no value for stays as its name.
		Path expected = out.resolve("127.0.0.1-" + System.getProperty("user.name") + "-unset-end"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The await polls for up to TIMEOUT, because the command can create the file after run
		// returns.
		await(() -> Files.exists(expected) ? "" : null); //$NON-NLS-1$
	}

	private static Router router() {
		// The lookup runs on the display thread and returns the same router object on each call,
		// which job2JumpHostChainAndLoop's assertSame relies on.
		return ui(() -> RouterManager.getOrDiscoverInstance().getRouterForFile(routerFile));
	}

	/**
	 * Writes a copy of the router under another file and id, as the Duplicate action's wizard does.
	 */
	private static Router duplicate(Router source, String folder, String id) throws Exception {
		IFile file = project.getFile(folder + "/.router"); //$NON-NLS-1$
		return ui(() -> {
			// The copy is created with the source's device type, so it gets the same kind of
			// device access.
			Router copy = RouterManager.getOrDiscoverInstance().createRouter(file, id, source.getDeviceType());
			copy.copyFrom(source);
			// The id is set after copyFrom, so the copy keeps the given id whatever copyFrom
			// brought over.
			copy.setRouterId(id);
			copy.save(null);
			return copy;
		});
	}

	private static String local(String... command) throws Exception {
		Process process = new ProcessBuilder(command).start();
		// Reads the command's output to the end; trim drops the trailing newline so the value
		// compares equal to what the router reports.
		return new String(process.getInputStream().readAllBytes()).trim();
	}

	/**
	 * @return "method: result" of each row of the tables under root, shown or not, with "+" when the
	 *         result has an image
	 */
	private static List<String> rows(Composite root) {
		// Collects rows depth first, in child order.
		List<String> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
			// Table is itself a Composite in SWT, so it is tested first; otherwise its rows would
			// be walked as child controls and not read.
			if (child instanceof Table) {
				for (TableItem item : ((Table) child).getItems()) {
					// A row with method SSH, result Successful and an image gives "SSH:
					// Successful+"; an untried row gives "TELNET: ".
					found.add(item.getText(0) + ": " + item.getText(1) + (item.getImage(1) == null ? "" : "+")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			} else if (child instanceof Composite) {
				found.addAll(rows((Composite) child));
			}
		}
		return found;
	}

	private static String labels(Composite root) {
		// Joins the texts of visible labels and then text fields, one per line, so a message can
		// be found with contains wherever it is shown.
		StringBuilder text = new StringBuilder();
		for (Label label : controls(root, Label.class)) {
			text.append(label.getText()).append('\n');
		}
		for (Text field : controls(root, Text.class)) {
			text.append(field.getText()).append('\n');
		}
		return text.toString();
	}

}
