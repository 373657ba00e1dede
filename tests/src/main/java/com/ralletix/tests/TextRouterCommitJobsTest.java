/*
 * Drives the save, commit, history, rollback and compare wizards and views with SWT events and
 * workbench commands, then reads the host's files directly to see what each one did: the
 * configuration file, its tab-separated log, the per-version copies in commit.conf.history and the
 * commit.conf.confirm file. The tests run in name order and depend on one another. They share the
 * router made by job0, the router editor that editor() finds or reopens, and the host's log, which
 * gains one line for each commit or rollback (one line after job1, two after job4). Widget access
 * goes through ui(...) on the display thread. The checks passed to await(...) return null to keep
 * waiting and a value, often the empty string, once done. Actions that open a wizard are queued
 * with display.asyncExec, which leaves this thread free to wait for the wizard.
 */
package com.ralletix.tests;

import static com.ralletix.tests.WorkbenchUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ralletix.core.Commit;
import com.ralletix.core.IdentityFactory;
import com.ralletix.core.StringProperty;
import com.ralletix.ui.CommitHistoryView;
import com.ralletix.ui.ConfigureRouterAction;
import com.ralletix.ui.RalletixCompareInput;
import com.ralletix.ui.RalletixEditor;
import com.ralletix.ui.RalletixUi;
import com.ralletix.ui.Router;
import com.ralletix.ui.RouterManager;

/**
 * The save, commit, history, rollback and compare jobs on the text router stand-in, whose router
 * is the OpenSSH server that tests/run-in-workbench starts and whose configuration is the file
 * commit.conf in that host's files folder, where the stand-in also keeps its commit history. The
 * first test makes the router through the New Router wizard and opens its editor; the others use
 * them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TextRouterCommitJobsTest {

	/**
	 * Job0 loads this text from the host, and job4 writes it back to the host so that the router's
	 * text differs from committed version 1.
	 */
	private static final String CONFIGURATION = "hostname lab\ninterface eth0\n  address 10.0.0.1\n"; //$NON-NLS-1$

	/**
	 * Differs from CONFIGURATION in the address and an added mtu line. Job1 commits it as version
	 * 1, so later tests compare the host's file, the history copies and the editors against it.
	 */
	private static final String CHANGED = "hostname lab\ninterface eth0\n  address 10.0.0.2\n  mtu 9000\n"; //$NON-NLS-1$

	private static final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Ralletix"); //$NON-NLS-1$

	/**
	 * The router's own file. Its parent folder also holds the offline copy commit.conf.offline and
	 * the commit.conf.base file that job1 checks.
	 */
	private static final IFile routerFile = project.getFile("commitrouter.router/.router"); //$NON-NLS-1$

	@BeforeClass
	public static void useTheTestHost() throws Exception {
		// Host key checks use the test host's known_hosts, and the SSH port comes from the
		// ralletix.test.sshPort property, or 22 when it is unset (a non-numeric value throws
		// here).
		IdentityFactory.setKnownHostsPath(HOST.resolve("known_hosts").toString()); //$NON-NLS-1$
		RalletixUi.getDefault().getPreferenceStore().setValue("sshPort", //$NON-NLS-1$
				Integer.parseInt(System.getProperty("ralletix.test.sshPort", "22"))); //$NON-NLS-1$ //$NON-NLS-2$
		// Job0 waits for exactly this text, so the host's file is reset before any test runs.
		Files.writeString(HOST.resolve("files/commit.conf"), CONFIGURATION); //$NON-NLS-1$
	}

	@Test
	public void job0NewRouterAndItsEditor() throws Exception {
		newTextRouter(routerFile, "commitrouter-lab"); //$NON-NLS-1$
		// The configFile property names the file in the host's files folder that the router edits.
		// It is saved before the editor opens, so the editor loads commit.conf.
		router().getLocalProperties().setProperty(new StringProperty("configFile", "commit.conf")); //$NON-NLS-1$ //$NON-NLS-2$
		router().save(null);
		RalletixEditor editor = editor();
		// The editor's document can exist before the host's text arrives, so this waits for the
		// loaded text itself.
		await(() -> CONFIGURATION.equals(editor.getConfigurationDocument().get()) ? "" : null);
	}

	@Test
	public void job1SaveCommitsTheEditorsTextOnTheHost() throws Exception {
		RalletixEditor editor = editor();
		ui(() -> {
			editor.getConfigurationDocument().set(CHANGED);
			return null;
		});
		// Setting the document from code must mark the editor dirty, because the save wizard below
		// works on that unsaved edit.
		assertTrue(ui(() -> editor.isDirty()));
		// An edit kept offline (as Ctrl+S keeps one) is on the router once the editor's text is committed,
		// and the committed text is the one an offline open shows.
		IFile offline = routerFile.getParent().getFile(new org.eclipse.core.runtime.Path("commit.conf.offline")); //$NON-NLS-1$
		offline.create(new java.io.ByteArrayInputStream(CHANGED.getBytes()), true, null);
		Shell wizard = openSaveWizard(editor);
		// Next > leads to the page with the Comment field. Pressing Finish there runs the commit
		// with that comment.
		ui(() -> press(wizard, "Next >")); //$NON-NLS-1$
		ui(() -> {
			text(wizard, "Comment").setText("mtu for jumbo frames"); //$NON-NLS-1$ //$NON-NLS-2$
			return press(wizard, "Finish"); //$NON-NLS-1$
		});
		IWizardPage results = page(wizard);
		assertEquals("Commit successful - press Finish to close", ui(() -> results.getMessage())); //$NON-NLS-1$
		assertEquals(CHANGED, Files.readString(HOST.resolve("files/commit.conf"))); //$NON-NLS-1$
		String log = Files.readString(HOST.resolve("files/commit.conf.log")); //$NON-NLS-1$
		// Each log line starts with the commit's sequence number and a tab and ends with a tab and
		// the comment. This first commit is number 1, and the fields between are not checked.
		assertTrue(log, log.startsWith("1\t") && log.endsWith("\tmtu for jumbo frames\n")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(CHANGED, Files.readString(HOST.resolve("files/commit.conf.history/1"))); //$NON-NLS-1$
		await(() -> editor.isDirty() ? null : ""); //$NON-NLS-1$
		// After the commit the offline copy is gone. Its text is kept in commit.conf.base, the
		// offline file's name with .offline replaced by .base.
		assertFalse(offline.exists());
		assertEquals(CHANGED, Files.readString(offline.getLocation().removeFileExtension().addFileExtension("base").toFile().toPath())); //$NON-NLS-1$
		// The first Finish ran the commit and left the wizard on its results page. This second
		// Finish only closes it, and the unchanged log below shows that closing commits nothing
		// more.
		ui(() -> press(wizard, "Finish")); //$NON-NLS-1$
		await(() -> wizard.isDisposed() ? "" : null); //$NON-NLS-1$
		assertEquals(log, Files.readString(HOST.resolve("files/commit.conf.log"))); //$NON-NLS-1$
	}

	@Test
	public void job2ATextThatFailsValidationIsNotCommitted() throws Exception {
		RalletixEditor editor = editor();
		// A second hostname line makes the text fail validation. The wizard reports a warning
		// starting "Upload failed.", and the host's file and its one log line stay as job1 left
		// them.
		Shell wizard = finishSaveWizard(editor, CHANGED + "hostname lab\n"); //$NON-NLS-1$
		IWizardPage results = page(wizard);
		assertEquals(IMessageProvider.WARNING, (int) ui(() -> ((org.eclipse.jface.dialogs.DialogPage) results).getMessageType()));
		assertTrue(ui(() -> results.getMessage()), ui(() -> results.getMessage()).startsWith("Upload failed.")); //$NON-NLS-1$
		assertEquals(CHANGED, Files.readString(HOST.resolve("files/commit.conf"))); //$NON-NLS-1$
		assertEquals(1, Files.readAllLines(HOST.resolve("files/commit.conf.log")).size()); //$NON-NLS-1$
		ui(() -> press(wizard, "Cancel")); //$NON-NLS-1$
		await(() -> wizard.isDisposed() ? "" : null); //$NON-NLS-1$
		// The editor is given CHANGED again, so later tests do not start from the rejected text.
		ui(() -> {
			editor.getConfigurationDocument().set(CHANGED);
			return null;
		});
	}

	@Test
	public void job3CommitHistoryListsTheHostsCommitsAndOpensOne() throws Exception {
		CommitHistoryView view = historyView();
		TreeItem[] commits = ui(() -> view.getCommonViewer().getTree().getItems());
		// Only job1's commit is listed, because job2's text never reached the host.
		assertEquals(1, commits.length);
		assertTrue(ui(() -> commits[0].getText()), ui(() -> commits[0].getText()).contains("mtu for jumbo frames")); //$NON-NLS-1$
		ui(() -> {
			// Selecting the item's data and running the view's Open handler is what the view's
			// Open action does with a commit.
			view.getCommonViewer().setSelection(new StructuredSelection(commits[0].getData()));
			view.getViewSite().getActionBars().getGlobalActionHandler(ICommonActionConstants.OPEN).run();
			return null;
		});
		// The getCommit() check passes only for an editor that shows a commit, so the wait ends
		// once the opened version's editor is active.
		RalletixEditor version = await(() -> WorkbenchUi.page().getActiveEditor() instanceof RalletixEditor
				&& ((RalletixEditor) WorkbenchUi.page().getActiveEditor()).getEditInput().getCommit() != null
						? (RalletixEditor) WorkbenchUi.page().getActiveEditor() : null);
		await(() -> version.getConfigurationDocument() != null && CHANGED.equals(version.getConfigurationDocument().get()) ? "" : null); //$NON-NLS-1$
		// A committed version opens read-only and is closed without saving.
		assertFalse(ui(() -> version.isEditable()));
		ui(() -> WorkbenchUi.page().closeEditor(version, false));
	}

	@Test
	public void job4RollbackFromTheHistoryWritesTheVersionBackAndLogsIt() throws Exception {
		// The configuration changed on the router since version 1 was committed; the editor holds it too.
		Files.writeString(HOST.resolve("files/commit.conf"), CONFIGURATION); //$NON-NLS-1$
		RalletixEditor editor = editor();
		ui(() -> {
			editor.getConfigurationDocument().set(CONFIGURATION);
			return null;
		});
		CommitHistoryView view = historyView();
		// The rollback item opens a wizard, so it is run later on the display thread. SWT.Show is
		// sent to the context menu and then to the Rollback submenu so that their items exist
		// before menuItem looks them up by label.
		display.asyncExec(() -> {
			// Item 0 is version 1, the only commit at this point.
			TreeItem commit = view.getCommonViewer().getTree().getItem(0);
			view.getCommonViewer().setSelection(new StructuredSelection(commit.getData()));
			Menu menu = view.getCommonViewer().getTree().getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			Menu rollback = menuItem(menu, "Rollback").getMenu(); //$NON-NLS-1$
			rollback.notifyListeners(SWT.Show, new Event());
			menuItem(rollback, "Roll back this router").notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
		});
		Shell wizard = awaitWizard("Rollback Routers", "Finish"); //$NON-NLS-1$ //$NON-NLS-2$
		ui(() -> press(wizard, "Finish")); //$NON-NLS-1$
		IWizardPage results = page(wizard);
		assertTrue(ui(() -> results.getMessage()), ui(() -> results.getMessage()).contains("successful")); //$NON-NLS-1$
		// The rollback wrote version 1's text over the CONFIGURATION written above.
		assertEquals(CHANGED, Files.readString(HOST.resolve("files/commit.conf"))); //$NON-NLS-1$
		List<String> log = Files.readAllLines(HOST.resolve("files/commit.conf.log")); //$NON-NLS-1$
		assertEquals(2, log.size());
		// The rollback is logged as commit 2 with the comment "Rollback to version 1".
		// readAllLines drops the newline, so the line ends with the comment.
		assertTrue(log.get(1), log.get(1).startsWith("2\t") && log.get(1).endsWith("\tRollback to version 1")); //$NON-NLS-1$ //$NON-NLS-2$
		// The open editor takes the rolled-back text and is left clean, and the history view
		// refreshes to list both commits.
		await(() -> CHANGED.equals(editor.getConfigurationDocument().get()) && !editor.isDirty() ? "" : null); //$NON-NLS-1$
		await(() -> view.getCommonViewer().getTree().getItemCount() == 2 ? "" : null); //$NON-NLS-1$
		ui(() -> press(wizard, "Finish")); //$NON-NLS-1$
		await(() -> wizard.isDisposed() ? "" : null); //$NON-NLS-1$
		// With no editor open, editor() in job5 opens the router's editor again through
		// ConfigureRouterAction, on the host's current text.
		ui(() -> WorkbenchUi.page().closeAllEditors(false));
	}

	@Test
	public void job5CompareToPreviousShowsTwoVersionsInACompareEditor() throws Exception {
		// finishSaveWizard presses Finish on the first page, so this commit has no comment.
		// page(wizard) below waits for the result before the next Finish closes the wizard.
		Shell wizard = finishSaveWizard(editor(), CHANGED + "  speed 1000\n"); //$NON-NLS-1$
		page(wizard);
		ui(() -> press(wizard, "Finish")); //$NON-NLS-1$
		await(() -> wizard.isDisposed() ? "" : null); //$NON-NLS-1$
		CommitHistoryView view = historyView();
		display.asyncExec(() -> {
			// Item 0 of the refreshed history is the commit whose "Compare to previous" is run,
			// through the same Show-then-select path job4 uses.
			view.getCommonViewer().setSelection(new StructuredSelection(view.getCommonViewer().getTree().getItem(0).getData()));
			Menu menu = view.getCommonViewer().getTree().getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			Menu compare = menuItem(menu, "Compare to").getMenu(); //$NON-NLS-1$
			compare.notifyListeners(SWT.Show, new Event());
			menuItem(compare, "Compare to previous").notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
		});
		// The wait needs both a compare input and its compare result, because both sides' inputs
		// are read right after.
		RalletixCompareInput input = await(() -> WorkbenchUi.page().getActiveEditor() != null
				&& WorkbenchUi.page().getActiveEditor().getEditorInput() instanceof RalletixCompareInput
				&& ((RalletixCompareInput) WorkbenchUi.page().getActiveEditor().getEditorInput()).getCompareResult() != null
						? (RalletixCompareInput) WorkbenchUi.page().getActiveEditor().getEditorInput() : null);
		// The two sides are checked by their commits' sequence numbers and by their texts: the
		// text just saved is on the left and CHANGED is on the right.
		assertEquals(1, input.getLeftEditInput().getCommit().getSequenceNumber());
		assertEquals(2, input.getRightEditInput().getCommit().getSequenceNumber());
		assertEquals(CHANGED + "  speed 1000\n", ui(() -> input.getLeftEditInput().getSession().getLocalSource())); //$NON-NLS-1$
		assertEquals(CHANGED, ui(() -> input.getRightEditInput().getSession().getLocalSource()));
		ui(() -> WorkbenchUi.page().closeAllEditors(false));
	}

	@Test
	public void job6ACommitConfirmedIsConfirmedByTheNextFinish() throws Exception {
		RalletixEditor editor = editor();
		ui(() -> {
			// Job5 left the host with the speed line, so setting CHANGED makes the reopened editor
			// dirty again.
			editor.getConfigurationDocument().set(CHANGED);
			return null;
		});
		Shell wizard = openSaveWizard(editor);
		ui(() -> press(wizard, "Next >")); //$NON-NLS-1$
		ui(() -> {
			// A nonzero number of minutes turns the commit into a commit confirmed, which leaves
			// commit.conf.confirm on the host until it is confirmed.
			text(wizard, "Confirm within minutes (0: no confirm)").setText("5"); //$NON-NLS-1$ //$NON-NLS-2$
			return press(wizard, "Finish"); //$NON-NLS-1$
		});
		IWizardPage results = page(wizard);
		assertTrue(ui(() -> results.getMessage()), ui(() -> results.getMessage()).startsWith("Commit confirmed successful")); //$NON-NLS-1$
		assertEquals(CHANGED, Files.readString(HOST.resolve("files/commit.conf"))); //$NON-NLS-1$
		assertTrue(Files.exists(HOST.resolve("files/commit.conf.confirm"))); //$NON-NLS-1$
		// This Finish on the results page confirms the commit. The wait ends when the confirm file
		// is gone, then the page reads "Commit successful", and a third Finish closes the wizard.
		ui(() -> press(wizard, "Finish")); //$NON-NLS-1$
		await(() -> Files.exists(HOST.resolve("files/commit.conf.confirm")) ? null : ""); //$NON-NLS-1$
		IWizardPage confirmed = page(wizard);
		assertTrue(ui(() -> confirmed.getMessage()), ui(() -> confirmed.getMessage()).startsWith("Commit successful")); //$NON-NLS-1$
		ui(() -> press(wizard, "Finish")); //$NON-NLS-1$
		await(() -> wizard.isDisposed() ? "" : null); //$NON-NLS-1$
	}

	@Test
	public void job7TheEditorsRollbackTicksItsRouterAndLogsTheVersionPicked() throws Exception {
		RalletixEditor editor = editor();
		Shell wizard = editorsRollback();
		ui(() -> press(wizard, "Next >")); //$NON-NLS-1$
		// The versions page starts with the editor's rollback point, the active entry, picked.
		await(() -> {
			for (Tree tree : controls(wizard, Tree.class)) {
				if (tree.getSelectionCount() == 1 && tree.getSelection()[0].getData() instanceof Commit
						&& ((Commit) tree.getSelection()[0].getData()).isActive()) {
					return ""; //$NON-NLS-1$
				}
			}
			return null;
		});
		TreeItem version2 = await(() -> {
			for (Tree tree : controls(wizard, Tree.class)) {
				// Versions are looked for among the children of each tree's first top-level item.
				// A tree without items is skipped.
				for (TreeItem item : tree.getItemCount() > 0 ? tree.getItem(0).getItems() : new TreeItem[0]) {
					if (item.getData() instanceof Commit && ((Commit) item.getData()).getSequenceNumber() == 2) {
						return item;
					}
				}
			}
			return null;
		});
		ui(() -> {
			// setSelection made in code sends no SWT.Selection event, so one is sent with the item
			// so that the wizard takes version 2 as the pick.
			version2.getParent().setSelection(version2);
			Event selected = new Event();
			selected.item = version2;
			version2.getParent().notifyListeners(SWT.Selection, selected);
			return press(wizard, "Finish"); //$NON-NLS-1$
		});
		IWizardPage results = page(wizard);
		assertTrue(ui(() -> results.getMessage()), ui(() -> results.getMessage()).contains("successful")); //$NON-NLS-1$
		List<String> log = Files.readAllLines(HOST.resolve("files/commit.conf.log")); //$NON-NLS-1$
		assertTrue(log.get(log.size() - 1), log.get(log.size() - 1).endsWith("\tRollback to version 2")); //$NON-NLS-1$
		// After rolling back to version 2, the host's file holds CHANGED plus the speed line.
		assertEquals(CHANGED + "  speed 1000\n", Files.readString(HOST.resolve("files/commit.conf"))); //$NON-NLS-1$ //$NON-NLS-2$
		ui(() -> press(wizard, "Finish")); //$NON-NLS-1$
		await(() -> wizard.isDisposed() ? "" : null); //$NON-NLS-1$
		// Finish on the first page rolls the edit back to the router's active configuration.
		String active = Files.readString(HOST.resolve("files/commit.conf")); //$NON-NLS-1$
		// The active text and the log's length are read before the second rollback so that the one
		// new log line and the editor's restored text can be checked.
		int logged = Files.readAllLines(HOST.resolve("files/commit.conf.log")).size(); //$NON-NLS-1$
		ui(() -> {
			// A dirty edit on top of the active text gives the first-page rollback something to
			// undo.
			editor.getConfigurationDocument().set(active + "  shutdown\n"); //$NON-NLS-1$
			return null;
		});
		Shell first = editorsRollback();
		// Finish on the router page rolls back without a version being picked.
		ui(() -> press(first, "Finish")); //$NON-NLS-1$
		IWizardPage rolledBack = page(first);
		assertTrue(ui(() -> rolledBack.getMessage()), ui(() -> rolledBack.getMessage()).contains("successful")); //$NON-NLS-1$
		assertEquals(logged + 1, Files.readAllLines(HOST.resolve("files/commit.conf.log")).size()); //$NON-NLS-1$
		await(() -> active.equals(editor.getConfigurationDocument().get()) && !editor.isDirty() ? "" : null); //$NON-NLS-1$
		ui(() -> press(first, "Finish")); //$NON-NLS-1$
		await(() -> first.isDisposed() ? "" : null); //$NON-NLS-1$
	}

	/**
	 * Runs the editor's Rollback command and waits for the wizard's router selection page.
	 */
	private static Shell editorsRollback() throws InterruptedException {
		// The command targets the active router editor. awaitWizard then waits for the Rollback
		// Routers wizard with an enabled Next >, which is its router selection page.
		ui(() -> WorkbenchUi.page().getWorkbenchWindow().getService(IHandlerService.class)
				.executeCommand("com.ralletix.ui.configuration.editor.rollback", null)); //$NON-NLS-1$
		return awaitWizard("Rollback Routers", "Next >"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Runs the editor's Commit History command and waits for the view to list the router's commits.
	 */
	private static CommitHistoryView historyView() throws InterruptedException {
		RalletixEditor editor = editor();
		ui(() -> {
			// The editor is activated first so that the Commit History command's handler works on
			// this editor's router.
			WorkbenchUi.page().activate(editor);
			return WorkbenchUi.page().getWorkbenchWindow().getService(IHandlerService.class)
					.executeCommand("com.ralletix.ui.configuration.editor.commit-history", null); //$NON-NLS-1$
		});
		// findView returns null until the view is shown, so await keeps polling until it is found.
		// The following wait then blocks until the view lists at least one commit.
		CommitHistoryView view = await(() -> (CommitHistoryView) WorkbenchUi.page().findView(CommitHistoryView.ID));
		await(() -> view.getCommonViewer().getTree().getItemCount() > 0 ? "" : null); //$NON-NLS-1$
		return view;
	}

	private static MenuItem menuItem(Menu menu, String label) {
		for (MenuItem item : menu.getItems()) {
			// Labels are compared with the & mnemonic markers removed. When no item matches, an
			// AssertionError naming the label is thrown.
			if (item.getText().replace("&", "").equals(label)) { //$NON-NLS-1$ //$NON-NLS-2$
				return item;
			}
		}
		throw new AssertionError(label + " not in the menu"); //$NON-NLS-1$
	}

	/**
	 * Runs the editor's Save action, as its context menu does, and waits for the wizard's router
	 * selection page with the editor's router checked.
	 */
	private static Shell openSaveWizard(RalletixEditor editor) throws InterruptedException {
		// The save action opens the Save and Commit wizard, so it is run later on the display
		// thread. This thread then waits for the wizard's Next > button.
		display.asyncExec(() -> editor.getAction(ITextEditorActionConstants.SAVE).run());
		return awaitWizard("Save and Commit", "Next >"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the shown wizard of the title, once it has the button
	 */
	private static Shell awaitWizard(String title, String button) throws InterruptedException {
		return await(() -> {
			for (Shell shell : display.getShells()) {
				// button() matches only enabled buttons, so the wait also lasts until the page has
				// enabled the named button.
				if (shell.isVisible() && title.equals(shell.getText()) && button(shell, button) != null) {
					return shell;
				}
			}
			return null;
		});
	}

	/**
	 * Puts the text in the editor and presses Finish in the Save wizard opened on it.
	 */
	private static Shell finishSaveWizard(RalletixEditor editor, String text) throws InterruptedException {
		ui(() -> {
			editor.getConfigurationDocument().set(text);
			return null;
		});
		Shell wizard = openSaveWizard(editor);
		// Finish is pressed on the router selection page, so the comment page is skipped.
		ui(() -> press(wizard, "Finish")); //$NON-NLS-1$
		return wizard;
	}

	private static RalletixEditor editor() throws InterruptedException {
		// The router editor is opened through ConfigureRouterAction only when the active editor is
		// not one already, for example after job4 and job5 close every editor.
		if (ui(() -> !(WorkbenchUi.page().getActiveEditor() instanceof RalletixEditor))) {
			ui(() -> {
				ConfigureRouterAction configure = new ConfigureRouterAction(WorkbenchUi.page(), null);
				configure.selectionChanged(new StructuredSelection(router()));
				configure.run();
				return null;
			});
		}
		return await(() -> WorkbenchUi.page().getActiveEditor() instanceof RalletixEditor
				&& ((RalletixEditor) WorkbenchUi.page().getActiveEditor()).getConfigurationDocument() != null
						? (RalletixEditor) WorkbenchUi.page().getActiveEditor() : null);
	}

	/**
	 * @return the page the wizard shows once its operation has run
	 */
	private static IWizardPage page(Shell wizard) throws InterruptedException {
		return await(() -> {
			// JFace keeps the WizardDialog as its shell's data.
			IWizardPage current = ((WizardDialog) wizard.getData()).getCurrentPage();
			// A null message means the page has not reported yet, and a message starting "Please
			// wait" means the operation is still running. Either one keeps the wait going.
			return current.getMessage() != null && !current.getMessage().startsWith("Please wait") ? current : null; //$NON-NLS-1$
		});
	}

	private static Router router() {
		// The router is looked up from its file on the display thread each time, so every test
		// gets the instance the RouterManager holds.
		return ui(() -> RouterManager.getOrDiscoverInstance().getRouterForFile(routerFile));
	}

	private static Button button(Composite root, String label) {
		for (Button button : controls(root, Button.class)) {
			// Like menuItem, this ignores & markers. It also skips disabled buttons and returns
			// null when none matches, which lets await use it as a wait condition.
			if (button.getText().replace("&", "").equals(label) && button.isEnabled()) { //$NON-NLS-1$ //$NON-NLS-2$
				return button;
			}
		}
		return null;
	}

}
