/*
 * Works the router editor on the host's router.conf through the program's own actions and
 * commands. The tests cover opening it with Configure, reparsing and problem markers with their
 * quick fix, line moves, an Outline drop, bookmarks, run-command output, the content-assist dump,
 * offline saving and reopening, the F2 hint popup, the pin command dialog and the Outline. The
 * tests run in name order and depend on one another. Job1 makes the router and opens its editor,
 * which stays the active editor that later tests read. The document gathers each test's edits, so
 * offsets are found with indexOf on its current text, never fixed. The expected run-command output
 * is a line number computed from CONFIGURATION, followed by a colon and the line. closeTheEditors
 * discards whatever is left unsaved when the class finishes.
 */
package com.ralletix.tests;

import static com.ralletix.tests.WorkbenchUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.ISourceViewerExtension3;
import org.eclipse.jface.text.source.TextInvocationContext;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.IdentityFactory;
import com.ralletix.ui.ConfigurationDocument;
import com.ralletix.ui.ConfigurationDropAssistant;
import com.ralletix.ui.ConfigurationEditor;
import com.ralletix.ui.ConfigureRouterAction;
import com.ralletix.ui.EditInput;
import com.ralletix.ui.MoveOperation;
import com.ralletix.ui.PartAdapter;
import com.ralletix.ui.RalletixEditor;
import com.ralletix.ui.RalletixUi;
import com.ralletix.ui.RecentlyUsedValues;
import com.ralletix.ui.Router;
import com.ralletix.ui.RouterFileStore;
import com.ralletix.ui.RouterManager;
import com.ralletix.ui.SyntaxHighlighter;

/**
 * The configuration jobs on the text router stand-in, whose router is the OpenSSH server that
 * tests/run-in-workbench starts and whose configuration is the file router.conf in that host's
 * files folder, through the program's own wizard, actions and router editor. The New Router test
 * runs first: the others use its router.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TextRouterJobsTest {

	private static final String CONFIGURATION = "hostname lab\ninterface eth0\n  address 10.0.0.1\n  mtu 1500\n"; //$NON-NLS-1$

	private static final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Ralletix"); //$NON-NLS-1$

	/**
	 * The router's own file. Its folder also receives the offline copy router.conf.offline that
	 * job4 and job8 read.
	 */
	private static final IFile routerFile = project.getFile("textrouter.router/.router"); //$NON-NLS-1$

	@BeforeClass
	public static void useTheTestHost() throws Exception {
		IdentityFactory.setKnownHostsPath(HOST.resolve("known_hosts").toString()); //$NON-NLS-1$
		RalletixUi.getDefault().getPreferenceStore().setValue("sshPort", //$NON-NLS-1$
				Integer.parseInt(System.getProperty("ralletix.test.sshPort", "22"))); //$NON-NLS-1$ //$NON-NLS-2$
		// Job1 waits for the editor to show exactly this text, so the host's file is written
		// first.
		Files.writeString(HOST.resolve("files/router.conf"), CONFIGURATION); //$NON-NLS-1$
	}

	@AfterClass
	public static void closeTheEditors() {
		// The editors close without saving, so the edits the tests leave behind are dropped.
		ui(() -> page().closeAllEditors(false));
	}

	@Test
	public void job1NewRouterAndConfigureOpenTheHostsConfiguration() throws Exception {
		newTextRouter(routerFile, "textrouter-lab"); //$NON-NLS-1$
		assertEquals("textrouter", router().getDeviceType()); //$NON-NLS-1$

		ui(() -> {
			ConfigureRouterAction configure = new ConfigureRouterAction(page(), null);
			configure.selectionChanged(new StructuredSelection(router()));
			// Configure is enabled only once the router is its selection.
			assertTrue(configure.isEnabled());
			configure.run();
			return null;
		});
		// The document can exist before the host's text arrives, so the text is awaited separately
		// below.
		ConfigurationDocument document = await(() -> page().getActiveEditor() instanceof RalletixEditor
				? ((RalletixEditor) page().getActiveEditor()).getConfigurationDocument() : null);
		await(() -> CONFIGURATION.equals(document.get()) ? "" : null);
		// Child 0 is the hostname line and child 1 the interface section.
		assertEquals("interface eth0", document.getDocumentModel().getChildren().get(1).getCommandText()); //$NON-NLS-1$
		// Nothing is selected, and a section's own line has the keyword colour.
		TextViewer viewer = ui(() -> ((RalletixEditor) page().getActiveEditor()).getNestedConfigurationEditor().getActiveTextViewer());
		// The selected range's y is its length, so 0 means nothing is selected.
		assertEquals(0, (int) ui(() -> viewer.getSelectedRange().y));
		// Highlighting may be applied after the text arrives, so the keyword colour at the section
		// line is polled for.
		await(() -> {
			StyleRange style = viewer.getTextWidget().getStyleRangeAtOffset(CONFIGURATION.indexOf("interface eth0")); //$NON-NLS-1$
			return style != null && SyntaxHighlighter.keywordColor.equals(style.foreground) ? "" : null; //$NON-NLS-1$
		});
	}

	@Test
	public void job2TypingIsParsedAgainAndTheQuickFixRemovesTheRepeatedStatement() throws Exception {
		ConfigurationEditor editor = ui(() -> ((RalletixEditor) page().getActiveEditor()).getNestedConfigurationEditor());
		ConfigurationDocument document = ui(editor::getConfigurationDocument);
		ui(() -> {
			// This appends a second "  mtu 1500" under eth0 and a new section eth1. The repeat is
			// the one problem that gives one marker, whose message names it.
			document.replace(document.getLength(), 0, "  mtu 1500\ninterface eth1\n  mtu 9000\n"); //$NON-NLS-1$
			return null;
		});
		IMarker problem = await(() -> {
			// includeSubtypes is true and depth 0 limits the search to the router file itself.
			IMarker[] markers = routerFile.findMarkers("com.ralletix.ui.configuration-problem", true, 0); //$NON-NLS-1$
			return markers.length == 1 ? markers[0] : null;
		});
		assertTrue(problem.getAttribute(IMarker.MESSAGE, "").contains("mtu 1500")); //$NON-NLS-1$ //$NON-NLS-2$
		// A character typed and deleted: each parse again leaves one marker for the one warning.
		ui(() -> {
			document.replace(document.getLength(), 0, "x"); //$NON-NLS-1$
			document.replace(document.getLength() - 1, 1, ""); //$NON-NLS-1$
			return null;
		});
		// Checked right after the two replaces: the type-and-delete leaves exactly one marker, not
		// one more per parse.
		assertEquals(1, routerFile.findMarkers("com.ralletix.ui.configuration-problem", true, 0).length); //$NON-NLS-1$
		assertEquals("interface eth1", document.getDocumentModel().getChildren().get(2).getCommandText()); //$NON-NLS-1$

		ui(() -> {
			TextViewer viewer = editor.getActiveTextViewer();
			int offset = document.get().indexOf("mtu 1500"); //$NON-NLS-1$
			// The proposals come from the viewer's quick assist processor at the first "mtu 1500",
			// as Ctrl+1 there asks for them. The last one is applied, and the checks after it show
			// that it removed one of the two statements.
			ICompletionProposal[] fixes = ((ISourceViewerExtension3) viewer).getQuickAssistAssistant().getQuickAssistProcessor()
					.computeQuickAssistProposals(new TextInvocationContext((ISourceViewer) viewer, offset, 0));
			fixes[fixes.length - 1].apply(document);
			return null;
		});
		await(() -> routerFile.findMarkers("com.ralletix.ui.configuration-problem", true, 0).length == 0 ? "" : null); //$NON-NLS-1$
		// The first and last positions are equal, so exactly one "mtu 1500" is left.
		assertEquals(document.get().indexOf("mtu 1500"), document.get().lastIndexOf("mtu 1500")); //$NON-NLS-1$ //$NON-NLS-2$

		ui(() -> {
			editor.selectAndReveal(document.get().indexOf("mtu 9000"), 0); //$NON-NLS-1$
			// With the caret on the statement inside eth1, Move Line Up moves the whole eth1
			// section above eth0, as the exact text below shows.
			editor.getAction("MoveLineUp").run(); //$NON-NLS-1$
			return null;
		});
		await(() -> document.get().indexOf("interface eth1") < document.get().indexOf("interface eth0") ? "" : null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("hostname lab\ninterface eth1\n  mtu 9000\ninterface eth0\n  address 10.0.0.1\n  mtu 1500\n", ui(document::get)); //$NON-NLS-1$
		// An Outline drop of interface eth0 before interface eth1, as the drop assistant runs it; the
		// assistant takes a drop only when the parts' file has the open editor's input as its shared one.
		assertTrue(ui(() -> EditInput.findEditInput(routerFile) == ((RalletixEditor) page().getActiveEditor()).getEditInput()));
		assertTrue(ui(() -> {
			// The caret goes to offset 0 first so that the selection check below can only pass if
			// the move set the selection.
			editor.selectAndReveal(0, 0);
			// After Move Line Up the children are hostname, eth1 and eth0, so index 1 is eth1 and
			// index 2 is eth0. The OK status and the exact text below show eth0 back in front.
			return new MoveOperation(ConfigurationDropAssistant.asDragSource(new PartAdapter(document.getDocumentModel().getChildren().get(1))),
					List.of(document.getDocumentModel().getChildren().get(2)), ConfigurationOption.BEFORE).execute();
		}).isOK());
		assertEquals("hostname lab\ninterface eth0\n  address 10.0.0.1\n  mtu 1500\ninterface eth1\n  mtu 9000\n", ui(document::get)); //$NON-NLS-1$
		// The target is selected afterwards, where the move left it.
		await(() -> document.get().startsWith("interface eth1", //$NON-NLS-1$
				((org.eclipse.jface.text.ITextSelection) editor.getSelectionProvider().getSelection()).getOffset()) ? "" : null);

		// The bookmark action opens a naming dialog, so it runs later on the display thread while
		// this thread waits for the dialog's shell.
		display.asyncExec(() -> editor.getAction("bookmark").run()); //$NON-NLS-1$
		Shell name = await(() -> display.getActiveShell() != null && display.getActiveShell().getText().contains("Bookmark") //$NON-NLS-1$
				? display.getActiveShell() : null);
		ui(() -> press(name, "OK")); //$NON-NLS-1$
		// Pressing OK adds exactly one bookmark marker on the router file.
		await(() -> routerFile.findMarkers("com.ralletix.ui.configuration-bookmark", true, 0).length == 1 ? "" : null); //$NON-NLS-1$
	}

	@Test
	public void job3RunCommandShowsTheHostsOutputOnTheRouterStatusPage() throws Exception {
		RalletixEditor editor = ui(() -> (RalletixEditor) page().getActiveEditor());
		ui(() -> {
			ConfigurationEditor nested = editor.getNestedConfigurationEditor();
			// After job2's quick fix only one "mtu 1500" is left. The caret goes there before the
			// run-command command runs on the activated editor.
			nested.selectAndReveal(editor.getConfigurationDocument().get().indexOf("mtu 1500"), 0); //$NON-NLS-1$
			page().activate(editor);
			return PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand("com.ralletix.ui.configuration.editor.run-command", null); //$NON-NLS-1$
		});
		// The expected output line is found as shown under CONFIGURATION: "4:  mtu 1500".
		String expected = (CONFIGURATION.substring(0, CONFIGURATION.indexOf("  mtu")).split("\n").length + 1) + ":  mtu 1500"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		await(() -> {
			// The output is looked for in every StyledText in the editor's window, because the
			// view showing it is not looked up directly.
			for (StyledText text : controls(editor.getSite().getShell(), StyledText.class)) {
				if (text.getText().contains(expected)) {
					return text;
				}
			}
			return null;
		});

		ui(() -> {
			// The caret moved as a key moves it, which leaves the workbench's selection where it was.
			editor.getActiveTextViewer().getTextWidget().setCaretOffset(editor.getConfigurationDocument().get().indexOf("address")); //$NON-NLS-1$
			return PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand("com.ralletix.ui.commands.dumpContentAssist", null); //$NON-NLS-1$
		});
		String dump = await(() -> {
			// A new Clipboard is made and disposed on each poll, and the wait ends only when it
			// holds text containing "<contentAssist".
			Clipboard clipboard = new Clipboard(display);
			try {
				Object contents = clipboard.getContents(TextTransfer.getInstance());
				return contents instanceof String && ((String) contents).contains("<contentAssist") ? (String) contents : null; //$NON-NLS-1$
			} finally {
				clipboard.dispose();
			}
		});
		// An Enter press and release are posted to the operating system's event queue, so they go
		// to whichever control has focus.
		for (int key : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			org.eclipse.swt.widgets.Event event = new org.eclipse.swt.widgets.Event();
			event.type = key;
			event.character = SWT.CR;
			display.post(event);
		}
		assertTrue(dump, dump.contains("command=\"interface eth0 address 10.0.0.1 ?\"")); //$NON-NLS-1$
	}

	@Test
	public void job4SaveKeepsTheOfflineEditWhichIsOfferedAgainOnOpen() throws Exception {
		RalletixEditor editor = ui(() -> (RalletixEditor) page().getActiveEditor());
		String edited = ui(() -> {
			ConfigurationDocument document = editor.getConfigurationDocument();
			document.replace(document.getLength(), 0, "ip route 0.0.0.0/0 10.0.0.254\n"); //$NON-NLS-1$
			return document.get();
		});
		// The workbench Save command keeps the edit in router.conf.offline and leaves the editor
		// clean, which the wait below checks.
		ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("org.eclipse.ui.file.save", null)); //$NON-NLS-1$
		IFile offline = routerFile.getParent().getFile(new org.eclipse.core.runtime.Path("router.conf.offline")); //$NON-NLS-1$
		await(() -> offline.exists() && !editor.isDirty() ? "" : null); //$NON-NLS-1$
		assertEquals(edited, Files.readString(offline.getLocation().toFile().toPath()));

		// This preference is set to "always" before the reopen. The wait below then expects the
		// reopened editor to show the kept edit rather than the host's text.
		RalletixUi.getDefault().getPreferenceStore().setValue("EDITED_OFFLINE_NO_CONFLICT", "always"); //$NON-NLS-1$ //$NON-NLS-2$
		configureAgain();
		await(() -> page().getActiveEditor() instanceof RalletixEditor
				&& ((RalletixEditor) page().getActiveEditor()).getConfigurationDocument() != null
				&& edited.equals(((RalletixEditor) page().getActiveEditor()).getConfigurationDocument().get()) ? "" : null); //$NON-NLS-1$
	}

	@Test
	public void job5F2ShowsTheHintPopupWithTheElementsFixAndCommandRows() throws Exception {
		RalletixEditor editor = ui(() -> (RalletixEditor) page().getActiveEditor());
		ConfigurationDocument document = ui(editor::getConfigurationDocument);
		ui(() -> {
			// This inserts a second "  mtu 1500" line right after the end of the first one, which
			// brings back one problem marker.
			document.replace(document.get().indexOf("  mtu 1500\n") + "  mtu 1500\n".length(), 0, "  mtu 1500\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return null;
		});
		await(() -> routerFile.findMarkers("com.ralletix.ui.configuration-problem", true, 0).length == 1 ? "" : null); //$NON-NLS-1$ //$NON-NLS-2$
		// The model leaves the message of the repeat on the statement its path names: the first.
		showHint(editor, document.get().indexOf("mtu 1500")); //$NON-NLS-1$
		// The hint shows the quick fix as a link row, and the command row has two anchors: the
		// command and "...".
		await(() -> link("<a>Remove the repeated \"mtu 1500\"</a>")); //$NON-NLS-1$
		Link command = await(() -> link("<a>mtu 1500</a> <a>...</a>")); //$NON-NLS-1$
		// The event carries no text, so the command anchor runs the command. Its output line, "4:
		// mtu 1500" as under CONFIGURATION, is awaited below.
		display.asyncExec(() -> command.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event()));
		String expected = (CONFIGURATION.substring(0, CONFIGURATION.indexOf("  mtu")).split("\n").length + 1) + ":  mtu 1500"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		await(() -> controls(editor.getSite().getShell(), StyledText.class).stream().filter(text -> text.getText().contains(expected)).findFirst().orElse(null));
	}

	@Test
	public void job6PinCommandCompletesFromTheHostsFileAndRunsTheCommand() throws Exception {
		RalletixEditor editor = ui(() -> (RalletixEditor) page().getActiveEditor());
		// lastIndexOf puts the caret on the repeated statement, the second "mtu 1500".
		showHint(editor, ui(editor::getConfigurationDocument).get().lastIndexOf("mtu 1500")); //$NON-NLS-1$
		Link command = await(() -> link("<a>mtu 1500</a> <a>...</a>")); //$NON-NLS-1$
		display.asyncExec(() -> {
			org.eclipse.swt.widgets.Event more = new org.eclipse.swt.widgets.Event();
			// The text "..." selects the second anchor, which opens the pin dialog instead of
			// running the command.
			more.text = "..."; //$NON-NLS-1$
			command.notifyListeners(SWT.Selection, more);
		});
		Shell dialog = await(() -> {
			for (Shell shell : display.getShells()) {
				// The pin dialog is found as the visible shell holding both a Table and a Combo.
				if (shell.isVisible() && !controls(shell, Table.class).isEmpty() && !controls(shell, Combo.class).isEmpty()) {
					return shell;
				}
			}
			return null;
		});
		// The command's text is completed from the host's file first.
		await(() -> {
			Table table = controls(dialog, Table.class).get(0);
			return table.getItemCount() > 0 && table.getItem(0).getText().startsWith("mtu 1500") ? "" : null; //$NON-NLS-1$ //$NON-NLS-2$
		});
		// Quick Insert puts in the command's parameter: the section the statement stands in.
		ui(() -> {
			for (ToolBar bar : controls(dialog, ToolBar.class)) {
				for (ToolItem item : bar.getItems()) {
					if (item.getToolTipText() != null && item.getToolTipText().startsWith("Insert parameter")) { //$NON-NLS-1$
						item.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
					}
				}
			}
			return null;
		});
		// Quick Insert fills the combo with the section the statement stands in.
		await(() -> "interface eth0".equals(combo(dialog, null).getText()) ? "" : null); //$NON-NLS-1$ //$NON-NLS-2$
		ui(() -> {
			combo(dialog, null).setText("addr"); //$NON-NLS-1$
			return null;
		});
		TableItem proposal = await(() -> {
			Table table = controls(dialog, Table.class).get(0);
			return table.getItemCount() == 1 && table.getItem(0).getText().startsWith("address 10.0.0.1") ? table.getItem(0) : null; //$NON-NLS-1$
		});
		ui(() -> {
			// setChecked made in code sends no event, so a Selection event with the CHECK detail
			// and the item is sent to make the dialog take the proposal.
			proposal.setChecked(true);
			org.eclipse.swt.widgets.Event check = new org.eclipse.swt.widgets.Event();
			check.item = proposal;
			check.detail = SWT.CHECK;
			proposal.getParent().notifyListeners(SWT.Selection, check);
			return null;
		});
		await(() -> "address 10.0.0.1".equals(combo(dialog, null).getText()) ? "" : null); //$NON-NLS-1$ //$NON-NLS-2$
		ui(() -> press(dialog, "Pin command to: mtu 1500")); //$NON-NLS-1$
		// The proposal's text starts another query of the host, which keeps OK disabled while it runs.
		await(() -> Arrays.stream(Job.getJobManager().find(null)).anyMatch(job -> job.getClass().getSimpleName().equals("RouterSearchJob")) ? null //$NON-NLS-1$
				: controls(dialog, Button.class).stream().filter(button -> "OK".equals(button.getText()) && button.isEnabled()).findFirst().orElse(null)); //$NON-NLS-1$
		display.asyncExec(() -> press(dialog, "OK")); //$NON-NLS-1$
		String expected = (CONFIGURATION.substring(0, CONFIGURATION.indexOf("  address")).split("\n").length + 1) + ":  address 10.0.0.1"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		await(() -> controls(editor.getSite().getShell(), StyledText.class).stream().filter(text -> text.getText().contains(expected)).findFirst().orElse(null));
		assertTrue(dialog.isDisposed());
		// The pinned command is kept in the router's recently used values, as a later load reads them.
		List<String> recent = RecentlyUsedValues.load(new RouterFileStore((IFolder) routerFile.getParent())).valueFor("commands").getItems(); //$NON-NLS-1$
		assertTrue(recent.toString(), recent.contains("address 10.0.0.1")); //$NON-NLS-1$
	}

	@Test
	public void job7TheOutlineKeepsTheTextsOrderAndSelectingANodeLogsNoError() throws Exception {
		RalletixEditor editor = ui(() -> (RalletixEditor) page().getActiveEditor());
		ISelectionProvider outline = ui(() -> {
			PageBookView view = (PageBookView) page().showView(IPageLayout.ID_OUTLINE);
			page().activate(editor);
			// A line is put before the first one. Its name sorts after the others, so a sorted
			// Outline would not show it first.
			editor.getConfigurationDocument().replace(0, 0, "snmp location lab\n"); //$NON-NLS-1$
			return (ISelectionProvider) view.getCurrentPage();
		});
		// The first line is the first node, although its name sorts last.
		Tree tree = await(() -> {
			Tree nodes = (Tree) ((IPage) outline).getControl();
			return nodes.getItemCount() > 0 && nodes.getItem(0).getText().startsWith("snmp location lab") ? nodes : null; //$NON-NLS-1$
		});
		// The list tolerates the log listener being called from another thread while this one
		// reads it.
		List<IStatus> errors = new CopyOnWriteArrayList<>();
		ILogListener listener = (status, plugin) -> {
			if (status.matches(IStatus.ERROR)) {
				errors.add(status);
			}
		};
		Platform.addLogListener(listener);
		try {
			ui(() -> {
				// The selection is made inside the listener's try so that any error logged while
				// the editor follows the Outline is caught.
				outline.setSelection(new StructuredSelection(tree.getItem(1).getData()));
				return null;
			});
		} finally {
			Platform.removeLogListener(listener);
		}
		// An empty list prints as "[]", and comparing the strings shows any logged errors in the
		// failure message.
		assertEquals("[]", errors.toString()); //$NON-NLS-1$
	}

	@Test
	public void job8OfflineOnlyOpensTheKeptEditAndSaveKeepsItInTheRoutersFolder() throws Exception {
		IFile offline = routerFile.getParent().getFile(new org.eclipse.core.runtime.Path("router.conf.offline")); //$NON-NLS-1$
		// This is the text job4's save kept. The editor is expected to open on it without the host
		// being asked.
		String kept = Files.readString(offline.getLocation().toFile().toPath());
		// OfflineEditMode is reset to its default in finally, so a failure here does not leave
		// later code in offline mode.
		RalletixUi.getDefault().getPreferenceStore().setValue("OfflineEditMode", "OFFLINE"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			configureAgain();
			// The host is not asked: the editor opens the edit job 4 kept, on the text last loaded.
			RalletixEditor editor = await(() -> page().getActiveEditor() instanceof RalletixEditor
					&& ((RalletixEditor) page().getActiveEditor()).getConfigurationDocument() != null
					&& kept.equals(((RalletixEditor) page().getActiveEditor()).getConfigurationDocument().get()) ? (RalletixEditor) page().getActiveEditor() : null);
			ConfigurationDocument document = ui(editor::getConfigurationDocument);
			// The document opened offline reports that it is not online.
			assertFalse(ui(document::isOnline));
			String edited = ui(() -> {
				document.replace(document.getLength(), 0, "ntp server 10.0.0.9\n"); //$NON-NLS-1$
				return document.get();
			});
			// Ctrl+S
			display.asyncExec(() -> editor.getNestedConfigurationEditor().getAction(ITextEditorActionConstants.SAVE).run());
			// The save leaves the editor clean and writes the edit into the same offline file in
			// the router's folder.
			await(() -> !editor.isDirty() && edited.equals(Files.readString(offline.getLocation().toFile().toPath())) ? "" : null); //$NON-NLS-1$
		} finally {
			RalletixUi.getDefault().getPreferenceStore().setToDefault("OfflineEditMode"); //$NON-NLS-1$
		}
	}

	/**
	 * Presses F2 (Show Tooltip Description) at the offset in the router editor's configuration.
	 */
	private static void showHint(RalletixEditor editor, int offset) {
		ui(() -> {
			// Back on the configuration page, as revealing an element there brings it.
			editor.acceptsNode(editor.getConfigurationDocument().getDocumentModel().getChildren().get(1));
			editor.getNestedConfigurationEditor().selectAndReveal(offset, 0);
			page().activate(editor);
			// The showInformation command is what F2 runs, on the editor just activated with the
			// caret at the offset.
			return PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand("org.eclipse.ui.edit.text.showInformation", null); //$NON-NLS-1$
		});
	}

	private static Link link(String text) {
		for (Shell shell : display.getShells()) {
			for (Link link : controls(shell, Link.class)) {
				// Each visible or hidden shell is searched for a Link with exactly this text. Null
				// keeps a caller's await waiting.
				if (link.getText().equals(text)) {
					return link;
				}
			}
		}
		return null;
	}

	/**
	 * Closes the editors, unsaved, and runs the router's Configure again.
	 */
	private static void configureAgain() {
		ui(() -> {
			// Closing without saving drops the open edit, so Configure opens the router's editor
			// afresh under the current preferences.
			page().closeAllEditors(false);
			ConfigureRouterAction configure = new ConfigureRouterAction(page(), null);
			configure.selectionChanged(new StructuredSelection(router()));
			configure.run();
			return null;
		});
	}

	private static Router router() {
		// The router is looked up from its file on the display thread.
		return ui(() -> RouterManager.getOrDiscoverInstance().getRouterForFile(routerFile));
	}

}
