package com.ralletix.tests;

import static com.ralletix.tests.WorkbenchUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringContribution;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.resource.DeleteResourcesDescriptor;
import org.eclipse.ltk.core.refactoring.resource.MoveResourcesDescriptor;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.search.ui.IQueryListener;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ralletix.core.IdentityFactory;
import com.ralletix.core.SearchIndexer;
import com.ralletix.core.StringProperty;
import com.ralletix.ui.ConfigSearchEditMatch;
import com.ralletix.ui.ConfigurationEditor;
import com.ralletix.ui.ConfigureRouterAction;
import com.ralletix.ui.RalletixEditor;
import com.ralletix.ui.RalletixUi;
import com.ralletix.ui.Router;
import com.ralletix.ui.RouterEditor;
import com.ralletix.ui.RouterManager;
import com.ralletix.ui.ScoredMatch;

/**
 * Configuration search, Find Declarations and the router refactorings on a text router stand-in
 * (the OpenSSH server that tests/run-in-workbench starts; its configuration is search.conf in that
 * host's files folder), through the program's own search page, editor actions and refactoring
 * participants. No licence can be installed, so the core's startup job, which the licence check
 * guards, never opens the search index: these tests start behind the check and open it as that job
 * does (StartupTasks), with a state folder of their own. The tests run in name order: each uses the
 * router the first one makes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigurationSearchJobsTest {

	/**
	 * "uplink" occurs only in the description under interface eth1, so the text search expects one
	 * match there. The two interface sections are what Find Declarations expects to list.
	 */
	private static final String CONFIGURATION = "hostname search-lab\ninterface eth0\n  address 10.0.0.1\n" //$NON-NLS-1$
			+ "interface eth1\n  address 10.0.1.1\n  description uplink to core\n"; //$NON-NLS-1$

	private static final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Ralletix"); //$NON-NLS-1$

	private static final IFile routerFile = project.getFile("searchrouter.router/.router"); //$NON-NLS-1$

	@BeforeClass
	public static void openTheIndexAndMakeATextRouter() throws Exception {
		// The SSH login to the test host checks its host key against this file, so this is set
		// before any connection is made.
		IdentityFactory.setKnownHostsPath(HOST.resolve("known_hosts").toString()); //$NON-NLS-1$
		// When the property is unset the port is 22; a value that is not a number fails the setup
		// with NumberFormatException.
		RalletixUi.getDefault().getPreferenceStore().setValue("sshPort", //$NON-NLS-1$
				Integer.parseInt(System.getProperty("ralletix.test.sshPort", "22"))); //$NON-NLS-1$ //$NON-NLS-2$
		// Written before the router is configured: configure() waits until the editor's document
		// equals CONFIGURATION exactly.
		Files.writeString(HOST.resolve("files/search.conf"), CONFIGURATION); //$NON-NLS-1$
		// What a licensed start runs after the check (StartupTasks.run), with the test's state folder.
		SearchIndexer.startup(Files.createTempDirectory("ralletix-search").toFile(), //$NON-NLS-1$
				ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), null);

		newTextRouter(routerFile, "search-lab"); //$NON-NLS-1$
		ui(() -> {
			Router router = RouterManager.getOrDiscoverInstance().getRouterForFile(routerFile);
			// Points the router at search.conf. The save keeps the property in the router file for
			// the later lookups through getRouterForFile.
			router.getLocalProperties().setProperty(new StringProperty("configFile", "search.conf")); //$NON-NLS-1$ //$NON-NLS-2$
			router.save(null);
			return null;
		});
	}

	@AfterClass
	public static void closeTheEditors() {
		// false closes without saving or asking, so a dirty editor cannot leave a dialog open
		// after the class.
		ui(() -> page().closeAllEditors(false));
	}

	@Test
	public void job1SearchFindsAConfigurationWordWithScoreAndOpensTheEditorAtIt() throws Exception {
		configure();
		// The callables given to await return null for "not yet" and a value, which await hands
		// back, once done. An empty string only marks done.
		await(() -> new SearchIndexer().isIndexed(relative(routerFile), null) ? "" : null);
		// With no editor open, the editor checked at the end can only be the one Show Next Match
		// opened.
		ui(() -> page().closeAllEditors(false));

		Shell dialog = openSearchDialog();
		// A query that does not parse is reported in a message box (native, so answered by a key
		// press) and the dialog stays open with no search run.
		int queries = NewSearchUI.getQueries().length;
		ui(() -> {
			combo(dialog, null).setText("\"unclosed phrase"); //$NON-NLS-1$
			return null;
		});
		AtomicBoolean answered = new AtomicBoolean();
		// press() does not return while the native message box is open, so it runs later on the UI
		// thread; answered records when it came back.
		display.asyncExec(() -> {
			press(dialog, "Search"); //$NON-NLS-1$
			answered.set(true);
		});
		// Still unanswered after two seconds means press() is held by the message box.
		Thread.sleep(2000);
		assertFalse(answered.get());
		// A native box is not an SWT widget; posting Enter as a key down and key up is what
		// answers it.
		for (int key : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			Event event = new Event();
			event.type = key;
			event.keyCode = SWT.CR;
			display.post(event);
		}
		await(() -> answered.get() ? "" : null); //$NON-NLS-1$
		assertFalse(ui(dialog::isDisposed));
		assertEquals(queries, NewSearchUI.getQueries().length);

		ISearchQuery query = search(() -> {
			combo(dialog, null).setText("uplink"); //$NON-NLS-1$
			return press(dialog, "Search"); //$NON-NLS-1$
		});
		Object[] elements = ((AbstractTextSearchResult) query.getSearchResult()).getElements();
		assertEquals(1, elements.length);
		ScoredMatch match = (ScoredMatch) elements[0];
		assertEquals("interface eth1", match.getPart().getEditPath()); //$NON-NLS-1$
		assertTrue(match.getScore() > 0);

		// Show Next Match of the Search view opens the router editor on the matched word. It moves among
		// the rows the view shows, which a job of the view fills after the search (until then the view
		// shows its busy label, a table whose one row "Searching..." holds no element).
		AbstractTextSearchViewPage page = await(() -> {
			AbstractTextSearchViewPage shown = NewSearchUI.getSearchResultView() == null ? null
					: (AbstractTextSearchViewPage) NewSearchUI.getSearchResultView().getActivePage();
			// The input must be this query's result, so a page left from an earlier search does
			// not count. A table row with data excludes the busy label's row.
			return shown != null && shown.getInput() == query.getSearchResult()
					&& (controls((Composite) shown.getControl(), Table.class).stream().anyMatch(rows -> rows.getItemCount() > 0 && rows.getItem(0).getData() != null)
							|| controls((Composite) shown.getControl(), Tree.class).stream().anyMatch(rows -> rows.getItemCount() > 0)) ? shown : null;
		});
		ui(() -> {
			page.gotoNextMatch();
			return null;
		});
		// Waits for a non-empty text selection: the editor may first show only a caret with length
		// 0.
		ITextSelection selection = await(() -> page().getActiveEditor() instanceof RouterEditor
				&& ((RouterEditor) page().getActiveEditor()).getNestedConfigurationEditor() != null
				&& configurationEditor().getSelectionProvider().getSelection() instanceof ITextSelection
				&& ((ITextSelection) configurationEditor().getSelectionProvider().getSelection()).getLength() > 0
						? (ITextSelection) configurationEditor().getSelectionProvider().getSelection() : null);
		// Offsets in CONFIGURATION equal offsets in the document, as configure() waited until the
		// two texts were equal.
		assertEquals(CONFIGURATION.indexOf("uplink"), selection.getOffset()); //$NON-NLS-1$
		assertEquals("uplink", selection.getText()); //$NON-NLS-1$
	}

	@Test
	public void job2FindDeclarationsListsTheDeclaringSections() throws Exception {
		configure();
		// The three Find Declarations scopes, each run on the same caret position.
		for (String action : new String[] { "declarations-workspace", "declarations-project", "declarations-router" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			ISearchQuery query = search(() -> {
				// Puts the caret inside the word "interface" of the first section, with nothing
				// selected.
				configurationEditor().selectAndReveal(CONFIGURATION.indexOf("interface eth0") + 2, 0); //$NON-NLS-1$
				configurationEditor().getAction(action).run();
				return null;
			});
			List<String> sections = new ArrayList<>();
			boolean otherRouters = false;
			for (Object element : ((AbstractTextSearchResult) query.getSearchResult()).getElements()) {
				// The workspace and project scopes also hold the routers of the other test classes.
				if (((ConfigSearchEditMatch) element).getFile().equals(relative(routerFile))) {
					sections.add(((ConfigSearchEditMatch) element).getPart().getEditPath());
				} else {
					otherRouters = true;
				}
			}
			// Only the router scope must keep to this router's file; the wider scopes may list
			// other routers.
			assertFalse(action, otherRouters && action.equals("declarations-router")); //$NON-NLS-1$
			// Sorted, as the order of the matches is not asserted.
			sections.sort(null);
			assertEquals(action, Arrays.asList("interface eth0", "interface eth1"), sections); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The name sorts last, and this test moves and then deletes the router the other tests use.
	 */
	@Test
	public void job3MoveAndDeleteOfTheRouterCarryItsIndexEntriesAndSecureStorage() throws Exception {
		IFolder target = project.getFolder("moved"); //$NON-NLS-1$
		ui(() -> {
			target.create(true, true, null);
			return null;
		});
		// If no keys were found, the checks after the move and delete would pass without proving
		// anything.
		List<String> keys = secureKeys("Ralletix/searchrouter.router."); //$NON-NLS-1$
		assertFalse(keys.isEmpty());

		MoveResourcesDescriptor move = (MoveResourcesDescriptor) contribution(MoveResourcesDescriptor.ID).createDescriptor();
		// Moves the router's folder, searchrouter.router, which holds the .router file, not the
		// file alone.
		move.setResourcesToMove(new IResource[] { routerFile.getParent() });
		move.setDestination(target);
		perform(move);
		IFile moved = target.getFile("searchrouter.router/.router"); //$NON-NLS-1$
		assertTrue(moved.exists());
		assertFalse(new SearchIndexer().isIndexed(relative(routerFile), null));
		assertTrue(new SearchIndexer().isIndexed(relative(moved), null));
		assertTrue(secureKeys("Ralletix/searchrouter.router.").isEmpty()); //$NON-NLS-1$
		// Every secure key moved to the new path; none was dropped or duplicated.
		assertEquals(keys.size(), secureKeys("Ralletix/moved/searchrouter.router.").size()); //$NON-NLS-1$

		DeleteResourcesDescriptor delete = (DeleteResourcesDescriptor) contribution(DeleteResourcesDescriptor.ID).createDescriptor();
		// After the move the router lives under moved, so that is the folder deleted.
		delete.setResources(new IResource[] { moved.getParent() });
		perform(delete);
		assertFalse(moved.exists());
		assertFalse(new SearchIndexer().isIndexed(relative(moved), null));
		assertTrue(secureKeys("Ralletix/moved/searchrouter.router.").isEmpty()); //$NON-NLS-1$
	}

	/**
	 * Project Explorer > Configure on the router: the router editor loads its configuration.
	 */
	private static void configure() throws InterruptedException {
		ui(() -> {
			ConfigureRouterAction configure = new ConfigureRouterAction(page(), null);
			configure.selectionChanged(new StructuredSelection(RouterManager.getOrDiscoverInstance().getRouterForFile(routerFile)));
			configure.run();
			return null;
		});
		await(() -> page().getActiveEditor() instanceof RalletixEditor
				&& ((RalletixEditor) page().getActiveEditor()).getConfigurationDocument() != null
				&& CONFIGURATION.equals(((RalletixEditor) page().getActiveEditor()).getConfigurationDocument().get()) ? "" : null); //$NON-NLS-1$
	}

	/**
	 * @param start starts a search in the UI
	 * @return the search query, once it has finished
	 */
	private static ISearchQuery search(Callable<?> start) throws InterruptedException {
		// queryFinished is called from the search job's thread while await reads the list on this
		// one.
		List<ISearchQuery> finished = new CopyOnWriteArrayList<>();
		IQueryListener listener = new IQueryListener() {
			public void queryAdded(ISearchQuery query) {
			}

			public void queryRemoved(ISearchQuery query) {
			}

			public void queryStarting(ISearchQuery query) {
			}

			public void queryFinished(ISearchQuery query) {
				finished.add(query);
			}
		};
		NewSearchUI.addQueryListener(listener);
		try {
			ui(start);
			// Only the first finished query counts. The listener is removed in finally so a later
			// search cannot add to this list.
			return await(() -> finished.isEmpty() ? null : finished.get(0));
		} finally {
			NewSearchUI.removeQueryListener(listener);
		}
	}

	private static ConfigurationEditor configurationEditor() {
		return ((RouterEditor) page().getActiveEditor()).getNestedConfigurationEditor();
	}

	private static Shell openSearchDialog() throws InterruptedException {
		// The search dialog is modal and would hold this call until it closed, so it is opened
		// later on the UI thread and found by its title.
		display.asyncExec(() -> NewSearchUI.openSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
				"com.ralletix.ui.ConfigurationSearchPage")); //$NON-NLS-1$
		return await(() -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && "Search".equals(shell.getText())) { //$NON-NLS-1$
					return shell;
				}
			}
			return null;
		});
	}

	private static RefactoringContribution contribution(String id) {
		return RefactoringCore.getRefactoringContribution(id);
	}

	/**
	 * Runs a resource refactoring with its participants, as the Project Explorer's Move and Delete do.
	 */
	private static void perform(org.eclipse.ltk.core.refactoring.RefactoringDescriptor descriptor) throws Exception {
		RefactoringStatus status = new RefactoringStatus();
		// A descriptor that cannot make its refactoring reports it in status, so that is checked
		// before anything is performed.
		Refactoring refactoring = descriptor.createRefactoring(status);
		assertTrue(status.toString(), status.isOK());
		PerformRefactoringOperation operation = new PerformRefactoringOperation(refactoring,
				CheckConditionsOperation.ALL_CONDITIONS);
		// Run as one workspace operation, so the resource changes and the participants' work come
		// as one batch.
		ResourcesPlugin.getWorkspace().run(operation, null);
		assertFalse(operation.getConditionStatus().toString(), operation.getConditionStatus().hasError());
		// The validation status can be null, which counts as no error.
		assertFalse(String.valueOf(operation.getValidationStatus()),
				operation.getValidationStatus() != null && operation.getValidationStatus().hasError());
	}

	private static List<String> secureKeys(String prefix) {
		List<String> found = new ArrayList<>();
		// Only the keys of this one secure node are scanned; the prefix picks a router's keys by
		// its project path.
		for (String key : RalletixUi.getDefault().getSecurePreferencesNode().keys()) {
			if (key.startsWith(prefix)) {
				found.add(key);
			}
		}
		return found;
	}

	private static File relative(IFile file) {
		// For example, Ralletix/searchrouter.router/.router: the workspace path without its
		// leading slash, as isIndexed is asked with.
		return file.getFullPath().makeRelative().toFile();
	}

}
