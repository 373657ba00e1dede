/*
 * Each test starts from a workspace with two router files and an index holding one configuration
 * for each, indexed under the router file's workspace-relative path and the router name. The tests
 * run text and declaration searches and check ranking, explanations, match points and scope
 * filtering. They also cover query errors, moving, removing and updating entries, search settings,
 * and the licence guard on startup.
 */
package com.ralletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The search index of the routers' configurations, kept under their router files, through the
 * indexer's own API on a temporary workspace.
 */
public class SearchIndexerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Keeps every match. */
	private static final ScopeFilter<ConfigElement> ALL = element -> true;

	private File root;
	private SearchIndexer indexer;

	@Before
	public void setUp() throws IOException {
		this.root = this.folder.newFolder("workspace"); //$NON-NLS-1$
		// The index has its own temporary folder, apart from the workspace whose relative paths
		// the indexed files use.
		this.indexer = new SearchIndexer(this.folder.newFolder("index"), this.root); //$NON-NLS-1$
		// The router files exist on disk so that update can tell live routers from deleted ones.
		// The configurations themselves are indexed from the strings below.
		write("p/edge/.router", "<router name=\"edge\" type=\"textrouter\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		write("p/core.router", "<router name=\"core\" type=\"textrouter\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// Edge mentions bgp once, on "router bgp 65000". Core mentions it twice, in "router bgp
		// 65001" and the "bgp log-neighbor-changes" line beneath it.
		this.indexer.index(new File("p/edge/.router"), "edge", "hostname edge\ninterface Gi0/1\n description uplink\n ip address 10.0.0.1\n!\nrouter bgp 65000\n neighbor 10.0.0.2\n", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		this.indexer.index(new File("p/core.router"), "core", "hostname core\nrouter bgp 65001\n neighbor 10.0.0.9\n bgp log-neighbor-changes\n", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private void write(final String path, final String text) throws IOException {
		final File file = new File(this.root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void guardedStartupThatBuildsTheIndexIsRefusedWithoutLicence() throws IOException {
		final ProgressContext context = new ProgressContext(null, null);
		try {
			// No licence is installed, so bootstrap must refuse with LicenseException.
			// StartupTasks.run must then refuse with IllegalStateException and leave the core
			// uninitialized.
			CoreBootstrap.getInstance().initialize(context);
			fail();
		} catch (final LicenseException e) {
			// no licence can be installed here
		}
		try {
			StartupTasks.run(context);
			fail();
		} catch (final IllegalStateException e) {
			assertFalse(CoreBootstrap.getInstance().isInitialized());
		}
	}

	@Test
	public void searchFindsSectionsBestFirstWithExplanationsAndMatchPoints() {
		// "bgp" hits both files, so the result holds two file matches and a total count of 2, best
		// first.
		final SearchResultSet result = this.indexer.search(new TextSearchRequest("bgp", null, null), ALL, null); //$NON-NLS-1$
		final List<ConfigFileMatch> matches = result.getFileMatches();
		assertEquals(2, matches.size());
		assertEquals(2, result.getTotalCount());
		final TextSearchMatch best = (TextSearchMatch) matches.get(0);
		final TextSearchMatch next = (TextSearchMatch) matches.get(1);
		// Two hits in the section of core outrank one hit in the section of edge.
		assertEquals("p/core.router", best.getFile().getPath().replace(File.separatorChar, '/')); //$NON-NLS-1$
		// The edit path is the first line of the matched section.
		assertEquals("router bgp 65001", best.getEditPath()); //$NON-NLS-1$
		assertTrue(best.getScore() > next.getScore());
		// The score equals the top value of the explanation, within float tolerance, and the
		// explanation lists its details.
		assertEquals(best.getScore(), best.getExplanation().getValue(), 0.0001f);
		assertFalse(best.getExplanation().getDetails().isEmpty());
		// Core's two hits give two section matches.
		assertEquals(2, best.getSectionMatches().size());
		final MatchPoint point = best.getMatchPoints().get(1);
		// Match point 1 is the second hit. Its offset and length index into the match's text and
		// cut out exactly "bgp".
		assertEquals("bgp", best.getText().substring(point.getOffset(), point.getOffset() + point.getLength())); //$NON-NLS-1$
		assertEquals("edge", next.getName()); //$NON-NLS-1$
		assertEquals("bgp", result.getQuery().getQueryText()); //$NON-NLS-1$
	}

	@Test
	public void declarationsSearchMatchesFirstLines() throws IOException {
		// A declaration search matches the first line of a section, and the only match's first
		// point starts at offset 0.
		final List<CoreMatch> matches = this.indexer.collect(new SearchRequest("interface Gi0/1", null, null), ALL, null).getMatches(); //$NON-NLS-1$
		assertEquals(1, matches.size());
		assertEquals(0, matches.get(0).getMatchPoints().get(0).getOffset());
		// A stop word inside the declaration leaves a gap that the phrase keeps.
		this.indexer.index(new File("p/core.router"), "core", "route-map to core permit 10\n set metric 5\n", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(1, this.indexer.collect(new SearchRequest("route-map to core permit 10", null, null), ALL, null).getMatches().size()); //$NON-NLS-1$
	}

	@Test
	public void matchElementIsTheSectionOfItsFileAndScopeFiltersByFile() throws ConfigurationException {
		final CoreMatch match = this.indexer.search(new TextSearchRequest("uplink", null, null), ALL, null).getMatches().get(0); //$NON-NLS-1$
		final ConfigElement part = match.getPart();
		assertEquals("interface Gi0/1", part.getEditPath()); //$NON-NLS-1$
		assertEquals(2, part.getStart().getLine());
		assertEquals("p/edge/.router", part.getSource().getLocation().getPath().replace(File.separatorChar, '/')); //$NON-NLS-1$
		assertTrue(part.getSource().getIndexDate() != null);
		// The model path "/p/edge/.router" still matches the relative source path despite its
		// leading slash, while core's path does not.
		assertTrue(part.getSource().belongsTo(new ConfigurationModel("/p/edge/.router", null))); //$NON-NLS-1$
		assertFalse(part.getSource().belongsTo(new ConfigurationModel("p/core.router", null))); //$NON-NLS-1$
		assertEquals(part, match.getMatchPoints().get(0).getPart());
		// The filter sees each matched element and keeps only those whose resource path starts
		// with p/core, so just core's bgp section remains.
		final ScopeFilter<ConfigElement> coreOnly = element -> element.getSource().getResourcePath().startsWith("p/core"); //$NON-NLS-1$
		final List<CoreMatch> inScope = this.indexer.search(new TextSearchRequest("bgp", null, null), coreOnly, null).getMatches(); //$NON-NLS-1$
		assertEquals(1, inScope.size());
		assertEquals("router bgp 65001", inScope.get(0).getPart().getCommandText()); //$NON-NLS-1$
	}

	@Test
	public void queryThatDoesNotParseIsReported() {
		try {
			// An unclosed quote does not parse. search reports it as an IllegalArgumentException
			// naming the query, and validate on the request reports a ConfigurationException.
			this.indexer.search(new TextSearchRequest("\"router bgp", null, null), ALL, null); //$NON-NLS-1$
			fail();
		} catch (final IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid search '\"router bgp'")); //$NON-NLS-1$
		}
		try {
			new TextSearchRequest("\"router bgp", null, null).validate(); //$NON-NLS-1$
			fail();
		} catch (final ConfigurationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("router bgp")); //$NON-NLS-1$
		}
	}

	@Test
	public void movedAndRemovedFilesFollowInTheIndex() {
		final File from = new File("p/core.router"); //$NON-NLS-1$
		final File to = new File("q/main.router"); //$NON-NLS-1$
		// After the move, core's entry is found under q/main.router and no longer under
		// p/core.router, and a hit on 65001 carries the new name "main".
		this.indexer.moveFile(from, to, "main", null); //$NON-NLS-1$
		assertFalse(this.indexer.isIndexed(from, null));
		assertTrue(this.indexer.isIndexed(to, null));
		final TextSearchMatch moved = (TextSearchMatch) this.indexer.search(new TextSearchRequest("65001", null, null), ALL, null).getMatches().get(0); //$NON-NLS-1$
		assertEquals("main", moved.getName()); //$NON-NLS-1$
		// After remove, nothing is indexed under the path and 65001 finds no match.
		this.indexer.remove(to, null);
		assertFalse(this.indexer.isIndexed(to, null));
		assertTrue(this.indexer.search(new TextSearchRequest("65001", null, null), ALL, null).getMatches().isEmpty()); //$NON-NLS-1$
	}

	@Test
	public void updateDropsDeletedRoutersAndIndexesNoRouterDefinition() throws IOException {
		// Once edge's router file is gone, update drops edge from the index and keeps core, whose
		// file still exists. "textrouter" appears only in the router files, and searching for it
		// finds nothing.
		Files.delete(new File(this.root, "p/edge/.router").toPath()); //$NON-NLS-1$
		assertEquals(1, this.indexer.update(null));
		assertFalse(this.indexer.isIndexed(new File("p/edge/.router"), null)); //$NON-NLS-1$
		assertTrue(this.indexer.isIndexed(new File("p/core.router"), null)); //$NON-NLS-1$
		assertTrue(this.indexer.search(new TextSearchRequest("textrouter", null, null), ALL, null).getMatches().isEmpty()); //$NON-NLS-1$
	}

	@Test
	public void settingsReplaceCharactersAndDropStopWords() throws IOException {
		try {
			// The settings are static. "_" is replaced by "-", so my_acl is found by the query
			// "my-acl". With "hostname" as a stop word, the query "hostname" finds nothing, even
			// though edge and core were indexed with that word.
			SearchSettings.setReplacementCharsFrom("_"); //$NON-NLS-1$
			SearchSettings.setReplacementCharsTo("-"); //$NON-NLS-1$
			SearchSettings.setStopWords("hostname"); //$NON-NLS-1$
			this.indexer.index(new File("p/acl.router"), "acl", "ip access-list my_acl\n permit any\n", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(1, this.indexer.search(new TextSearchRequest("my-acl", null, null), ALL, null).getMatches().size()); //$NON-NLS-1$
			assertTrue(this.indexer.search(new TextSearchRequest("hostname", null, null), ALL, null).getMatches().isEmpty()); //$NON-NLS-1$
		} finally {
			// Restores the stop words to Lucene's English stop word set, joined by spaces. The set
			// holds char arrays, hence the conversion to String.
			SearchSettings.setStopWords(String.join(" ", org.apache.lucene.analysis.en.EnglishAnalyzer.ENGLISH_STOP_WORDS_SET.stream().map(o -> new String((char[]) o)).toArray(String[]::new))); //$NON-NLS-1$
		}
	}
}
