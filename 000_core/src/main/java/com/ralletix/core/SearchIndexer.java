package com.ralletix.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.StoredFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.automaton.ByteRunAutomaton;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The search index of the routers' configurations, kept with Apache Lucene, each under its router
 * file (the router's definition, e.g. "project/router/.router"). Each section of a configuration (a
 * line that starts at the left margin, with the indented lines below it) is one entry, holding the
 * router file, its display name, the section's first line, its text, offset and line in the
 * configuration text, and the time the configuration was indexed. Files are named relative to the
 * workspace root.
 * <p>
 * The core's startup calls {@link #startup(File, File, ProgressMonitorProvider)}, which places the
 * index in the state directory, drops the entries of router files no longer under the workspace
 * root and, where a workspace runs, of router files deleted later. A configuration is indexed
 * ({@link #index}) when it is loaded or saved; refactorings move and remove the entries of moved
 * and deleted routers.
 */
public class SearchIndexer {

	/** Name of the index directory inside the state directory. */
	public static final String INDEX_DIRECTORY_NAME = "search-index"; //$NON-NLS-1$

	/** File name extension of router files (a file named ".router" included). */
	static final String ROUTER_FILE_EXTENSION = ".router"; //$NON-NLS-1$

	/** Field of the workspace-relative file path, '/' separated. */
	static final String FIELD_FILE = "file"; //$NON-NLS-1$
	/** Field of the display name of the file. */
	static final String FIELD_NAME = "name"; //$NON-NLS-1$
	/** Field of the first line of a section, searched by declarations searches. */
	static final String FIELD_DECLARATION = "declaration"; //$NON-NLS-1$
	/** Field of the text of a section, searched by text searches. */
	static final String FIELD_TEXT = "text"; //$NON-NLS-1$
	/** Field of the offset of a section in its file. */
	static final String FIELD_OFFSET = "offset"; //$NON-NLS-1$
	/** Field of the line a section starts on in its file, counted from 1. */
	static final String FIELD_LINE = "line"; //$NON-NLS-1$
	/** Field of the time a file was indexed, in milliseconds. */
	static final String FIELD_DATE = "date"; //$NON-NLS-1$

	/** Most matches a search returns. */
	static final int MAX_MATCHES = 1000;

	private static final Logger logger = LoggerFactory.getLogger(SearchIndexer.class);

	/** Lucene allows one writer per index; all writes of this process go through this lock. */
	private static final Object WRITE_LOCK = new Object();

	/** Index directory set by the startup. */
	private static volatile File startupIndexDirectory;

	/** Workspace root set by the startup. */
	private static volatile File startupRootDirectory;

	/** Removes the entries of deleted router files; registered once a workspace is seen. */
	private static IResourceChangeListener saveListener;

	private final File indexDirectory;
	private final File rootDirectory;

	/**
	 * An indexer of the index that the core's startup opened. Until the core has started, its
	 * operations throw IllegalStateException, which the search reports as its error.
	 */
	public SearchIndexer() {
		// The startup values are read once, here: an indexer made before the startup ran keeps
		// null and throws IllegalStateException even afterwards.
		this(startupIndexDirectory, startupRootDirectory);
	}

	/**
	 * @param indexDirectory directory of the index
	 * @param rootDirectory directory the indexed file names are relative to
	 */
	public SearchIndexer(final File indexDirectory, final File rootDirectory) {
		this.indexDirectory = indexDirectory;
		this.rootDirectory = rootDirectory;
	}

	/**
	 * @return the directory of the index
	 * @throws IllegalStateException if the core has not started
	 */
	private Path indexPath() {
		if (this.indexDirectory == null) {
			throw new IllegalStateException("The search index is not open: the core has not started"); //$NON-NLS-1$
		}
		return this.indexDirectory.toPath();
	}

	/**
	 * Opens the index in the state directory for {@link #SearchIndexer()}, brings it up to date
	 * with the router files under the root directory and, when a workspace runs, keeps it up to date
	 * as router files are deleted. Called by the core's startup.
	 *
	 * @param stateDirectory the core's state directory
	 * @param rootDirectory the workspace root
	 * @param progress of the startup, may be <code>null</code>
	 * @return the indexer
	 * @throws IOException if the index cannot be written
	 */
	public static SearchIndexer startup(final File stateDirectory, final File rootDirectory,
			final ProgressMonitorProvider progress) throws IOException {
		final SearchIndexer indexer = new SearchIndexer(new File(stateDirectory, INDEX_DIRECTORY_NAME), rootDirectory);
		// The statics are set before update and before the listener is registered, since the
		// listener's new SearchIndexer() reads them; they stay set even if update throws.
		startupIndexDirectory = indexer.indexDirectory;
		startupRootDirectory = indexer.rootDirectory;
		// This only removes entries; router files not yet indexed get entries when their
		// configuration is loaded or saved.
		indexer.update(progress);
		listenToWorkspace();
		return indexer;
	}

	/**
	 * Removes the entries of router files that no longer exist under the root directory.
	 *
	 * @param progress may be <code>null</code>
	 * @return number of router files whose entries were removed
	 * @throws IOException if the index cannot be written
	 */
	public int update(final ProgressMonitorProvider progress) throws IOException {
		final List<File> files = new ArrayList<File>();
		collectRouterFiles(this.rootDirectory, files);
		// The work is files.size() + 1 but only files.size() units are worked; done() completes
		// the rest.
		final SubMonitor monitor = SubMonitor.convert(monitorOf(progress), "Indexing router files", files.size() + 1); //$NON-NLS-1$
		int count = 0;
		synchronized (WRITE_LOCK) {
			// Read inside the lock and before the writer opens, so no write lands between reading
			// the keys and deleting them. Only the keys are used here.
			final Map<String, Long> indexed = readIndexDates();
			try (IndexWriter writer = openWriter()) {
				final Set<String> present = new HashSet<String>();
				for (final File absolute : files) {
					// The same key keyOf gives for a file relative to the root, e.g.
					// root/p/r/.router becomes "p/r/.router".
					present.add(keyOf(this.rootDirectory.toPath().relativize(absolute.toPath()).toFile()));
					monitor.worked(1);
				}
				for (final String key : indexed.keySet()) {
					if (!present.contains(key)) {
						// A term delete removes every section of the file; count counts files, not
						// sections.
						writer.deleteDocuments(new Term(FIELD_FILE, key));
						count++;
					}
				}
				writer.commit();
			}
		}
		monitor.done();
		logger.info("Search index of {} router files updated, {} removed", files.size(), count); //$NON-NLS-1$
		return count;
	}

	/**
	 * Indexes a router's configuration, replacing the entries of its router file, as when the
	 * configuration was loaded or saved.
	 *
	 * @param file the router file, relative to the root directory
	 * @param displayName display name of the router
	 * @param text the configuration text
	 * @param progress may be <code>null</code>
	 * @throws IOException if the index cannot be written
	 */
	public void index(final File file, final String displayName, final String text,
			final ProgressMonitorProvider progress) throws IOException {
		final SubMonitor monitor = SubMonitor.convert(monitorOf(progress), 1);
		synchronized (WRITE_LOCK) {
			// One commit holds both the delete and the additions, so readers see either the old
			// sections or the new.
			try (IndexWriter writer = openWriter()) {
				writeFile(writer, file, displayName, text);
				writer.commit();
			}
		}
		monitor.done();
	}

	/**
	 * Moves the entries of a file to its new name, as a rename or move of the file does.
	 *
	 * @param from the old file, relative to the root directory
	 * @param to the new file, relative to the root directory
	 * @param toDisplayName display name of the new file
	 * @param progress may be <code>null</code>
	 */
	public void moveFile(final File from, final File to, final String toDisplayName,
			final ProgressMonitorProvider progress) {
		final SubMonitor monitor = SubMonitor.convert(monitorOf(progress), 1);
		try {
			synchronized (WRITE_LOCK) {
				final List<Document> moved = new ArrayList<Document>();
				try (Directory directory = FSDirectory.open(indexPath())) {
					if (DirectoryReader.indexExists(directory)) {
						try (DirectoryReader reader = DirectoryReader.open(directory)) {
							final IndexSearcher searcher = new IndexSearcher(reader);
							final StoredFields stored = searcher.storedFields();
							for (final ScoreDoc hit : searcher.search(new TermQuery(new Term(FIELD_FILE, keyOf(from))),
									Integer.MAX_VALUE).scoreDocs) {
								final Document old = stored.document(hit.doc);
								// Entries are rebuilt rather than re-added because the declaration
								// field is not stored and so is missing from the read document;
								// newSection derives it again from the stored text. The old index
								// date is kept.
								moved.add(newSection(to, toDisplayName, old.get(FIELD_TEXT),
										old.getField(FIELD_OFFSET).numericValue().intValue(),
										old.getField(FIELD_LINE).numericValue().intValue(),
										old.getField(FIELD_DATE).numericValue().longValue()));
							}
						}
					}
				}
				try (IndexWriter writer = openWriter()) {
					writer.deleteDocuments(new Term(FIELD_FILE, keyOf(from)));
					// The target's own entries go too, so a move onto an indexed name leaves only
					// the moved sections. When from and to are the same, the file ends with the
					// sections read above.
					writer.deleteDocuments(new Term(FIELD_FILE, keyOf(to)));
					writer.addDocuments(moved);
					writer.commit();
				}
			}
		} catch (final IOException e) {
			// On failure monitor.done is not reached; the error is rethrown unchecked.
			throw new IllegalStateException(String.format("Failed to move %s to %s in the search index", from, to), e); //$NON-NLS-1$
		}
		monitor.done();
	}

	/**
	 * Removes the entries of a file, as a deletion of the file does.
	 *
	 * @param file the file, relative to the root directory
	 * @param progress may be <code>null</code>
	 */
	public void remove(final File file, final ProgressMonitorProvider progress) {
		final SubMonitor monitor = SubMonitor.convert(monitorOf(progress), 1);
		try {
			synchronized (WRITE_LOCK) {
				try (IndexWriter writer = openWriter()) {
					writer.deleteDocuments(new Term(FIELD_FILE, keyOf(file)));
					writer.commit();
				}
			}
		} catch (final IOException e) {
			throw new IllegalStateException(String.format("Failed to remove %s from the search index", file), e); //$NON-NLS-1$
		}
		monitor.done();
	}

	/**
	 * @param file the file, relative to the root directory
	 * @param progress may be <code>null</code>
	 * @return <code>true</code> if the index has entries of the file
	 */
	public boolean isIndexed(final File file, final ProgressMonitorProvider progress) {
		final SubMonitor monitor = SubMonitor.convert(monitorOf(progress), 1);
		// Reads the last commit without taking WRITE_LOCK.
		try (Directory directory = FSDirectory.open(indexPath())) {
			if (!DirectoryReader.indexExists(directory)) {
				// No index yet means nothing is indexed; monitor.done runs in finally, on every
				// path.
				return false;
			}
			try (DirectoryReader reader = DirectoryReader.open(directory)) {
				return new IndexSearcher(reader).count(new TermQuery(new Term(FIELD_FILE, keyOf(file)))) > 0;
			}
		} catch (final IOException e) {
			throw new IllegalStateException(String.format("Failed to read the search index at %s", this.indexDirectory), e); //$NON-NLS-1$
		} finally {
			monitor.done();
		}
	}

	/**
	 * Runs a text search: the sections matching the query, best score first.
	 *
	 * @param request the search
	 * @param scope keeps the matches whose element (a section of an indexed file) lies in the scope
	 * @param progress may be <code>null</code>
	 * @return the result set
	 * @throws IllegalArgumentException if the query does not parse
	 */
	public SearchResultSet search(final SearchRequest request, final ScopeFilter<ConfigElement> scope,
			final ProgressMonitorProvider progress) {
		return run(request, scope, FIELD_TEXT, false, progress);
	}

	/**
	 * Runs a declarations search: the sections whose first line holds the words searched for, in
	 * file and text order.
	 *
	 * @param request the search
	 * @param scope keeps the matches whose element (a section of an indexed file) lies in the scope
	 * @param progress may be <code>null</code>
	 * @return the result set
	 * @throws IllegalArgumentException if the search string holds no word
	 */
	public SearchResultSet collect(final SearchRequest request, final ScopeFilter<ConfigElement> scope,
			final ProgressMonitorProvider progress) {
		return run(request, scope, FIELD_DECLARATION, true, progress);
	}

	/**
	 * Runs a search.
	 *
	 * @param request the search
	 * @param scope keeps the matches whose element lies in the scope
	 * @param field the field whose words give the match points
	 * @param fileOrder <code>true</code> to order matches by file and offset rather than score
	 * @param progress may be <code>null</code>
	 * @return the result set
	 */
	private SearchResultSet run(final SearchRequest request, final ScopeFilter<ConfigElement> scope,
			final String field, final boolean fileOrder,
			final ProgressMonitorProvider progress) {
		final SubMonitor monitor = SubMonitor.convert(monitorOf(progress), 2);
		// The same analyzer as openWriter's, so query words are analyzed as the indexed text was
		// and WordMatcher compares like tokens.
		final Analyzer analyzer = SearchSettings.createAnalyzer();
		final Query query;
		try {
			query = request.createQuery(analyzer);
		} catch (final ParseException e) {
			throw new IllegalArgumentException(String.format("Invalid search '%s': %s", //$NON-NLS-1$
					request.getSearchString(), e.getMessage()), e);
		}
		final List<TextSearchMatch> matches = new ArrayList<TextSearchMatch>();
		int total = 0;
		try (Directory directory = FSDirectory.open(indexPath())) {
			if (DirectoryReader.indexExists(directory)) {
				try (DirectoryReader reader = DirectoryReader.open(directory)) {
					final IndexSearcher searcher = new IndexSearcher(reader);
					// Only the MAX_MATCHES best-scored hits are read; exclusion and scope are
					// applied afterwards, so fewer may be returned although more matched. total
					// counts the hits before those filters.
					final TopDocs top = searcher.search(query, MAX_MATCHES);
					monitor.worked(1);
					// totalHits.value is a long; it is capped at Integer.MAX_VALUE before the
					// cast.
					total = (int) Math.min(Integer.MAX_VALUE, top.totalHits.value);
					// Words are taken from the field searched; a declarations search marks hits in
					// the first line only.
					final WordMatcher words = new WordMatcher(query, field);
					final StoredFields stored = searcher.storedFields();
					for (final ScoreDoc hit : top.scoreDocs) {
						final Document doc = stored.document(hit.doc);
						// Patterns are matched against the '/' separated key.
						if (isExcluded(request, doc.get(FIELD_FILE))) {
							continue;
						}
						final String text = doc.get(FIELD_TEXT);
						// Sections always start on a non-blank character, so hits found in the
						// trimmed first line have the same offsets in the section.
						final TextSearchMatch match = new TextSearchMatch(new File(doc.get(FIELD_FILE)), doc.get(FIELD_NAME),
								firstLine(text), doc.getField(FIELD_OFFSET).numericValue().intValue(),
								doc.getField(FIELD_LINE).numericValue().intValue(), text,
								new Date(doc.getField(FIELD_DATE).numericValue().longValue()), hit.score,
								new Explanation(searcher.explain(query, hit.doc)),
								words.find(analyzer, FIELD_TEXT.equals(field) ? text : firstLine(text)));
						if (scope.isInScope(match.getPart())) {
							matches.add(match);
						}
					}
				}
			}
		} catch (final IOException e) {
			throw new IllegalStateException(String.format("Failed to search the index at %s", this.indexDirectory), e); //$NON-NLS-1$
		}
		if (fileOrder) {
			// The sort reorders only the hits already kept, so a declarations search still returns
			// the best-scored MAX_MATCHES, listed by path string and then section offset.
			Collections.sort(matches, Comparator.comparing((TextSearchMatch m) -> m.getFile().getPath())
					.thenComparingInt(TextSearchMatch::getSectionOffset));
		}
		monitor.done();
		return new SearchResultSet(request, matches, total);
	}

	/**
	 * @param request with the excluded patterns
	 * @param key the file of a match
	 * @return <code>true</code> if the file matches an excluded pattern of the request
	 */
	private static boolean isExcluded(final SearchRequest request, final String key) {
		// A null list means nothing is excluded.
		if (request.getExcludedPatterns() != null) {
			for (final String pattern : request.getExcludedPatterns()) {
				if (WildcardMatcher.matches(pattern, key)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finds the words of a text that a query searches for in a field.
	 */
	private static final class WordMatcher {
		private final Set<String> terms = new HashSet<String>();
		private final List<ByteRunAutomaton> automata = new ArrayList<ByteRunAutomaton>();
		private final String field;

		WordMatcher(final Query query, final String field) {
			this.field = field;
			query.visit(new QueryVisitor() {
				@Override
				public boolean acceptField(final String name) {
					// Only terms of the searched field are gathered; words a query seeks in
					// another field are not marked.
					return field.equals(name);
				}

				@Override
				public void consumeTerms(final Query q, final Term... found) {
					for (final Term term : found) {
						WordMatcher.this.terms.add(term.text());
					}
				}

				@Override
				public void consumeTermsMatching(final Query q, final String name,
						final Supplier<ByteRunAutomaton> automaton) {
					WordMatcher.this.automata.add(automaton.get());
				}

				@Override
				public QueryVisitor getSubVisitor(final BooleanClause.Occur occur, final Query parent) {
					// Words that must not occur are not hits.
					return occur == BooleanClause.Occur.MUST_NOT ? QueryVisitor.EMPTY_VISITOR : this;
				}
			});
		}

		/**
		 * @param analyzer of the index
		 * @param text of a section, or its first line
		 * @return the hits, relative to the start of the text
		 * @throws IOException if the text cannot be analyzed
		 */
		List<CoreMatchPoint> find(final Analyzer analyzer, final String text) throws IOException {
			final List<CoreMatchPoint> points = new ArrayList<CoreMatchPoint>();
			try (TokenStream stream = analyzer.tokenStream(this.field, text)) {
				final CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
				final OffsetAttribute offset = stream.addAttribute(OffsetAttribute.class);
				// The TokenStream contract: reset before the first incrementToken, end after the
				// last, close by the try-with-resources.
				stream.reset();
				while (stream.incrementToken()) {
					if (matches(term.toString())) {
						// A point is start and length in the text given, e.g. a token from 4 to 9
						// gives (4, 5).
						points.add(new CoreMatchPoint(offset.startOffset(), offset.endOffset() - offset.startOffset()));
					}
				}
				stream.end();
			}
			return points;
		}

		private boolean matches(final String word) {
			if (this.terms.contains(word)) {
				return true;
			}
			// Automata run on UTF-8 bytes, which a BytesRef built from a String holds.
			final BytesRef bytes = new BytesRef(word);
			for (final ByteRunAutomaton automaton : this.automata) {
				if (automaton.run(bytes.bytes, bytes.offset, bytes.length)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * @return the index date of every indexed file, by file key
	 * @throws IOException if the index cannot be read
	 */
	private Map<String, Long> readIndexDates() throws IOException {
		final Map<String, Long> dates = new HashMap<String, Long>();
		try (Directory directory = FSDirectory.open(indexPath())) {
			if (DirectoryReader.indexExists(directory)) {
				try (DirectoryReader reader = DirectoryReader.open(directory)) {
					final IndexSearcher searcher = new IndexSearcher(reader);
					final StoredFields stored = searcher.storedFields();
					// The hit count must be at least 1, and an empty index has maxDoc 0. maxDoc
					// counts deleted documents too, so every live entry is read.
					for (final ScoreDoc hit : searcher.search(new MatchAllDocsQuery(), Math.max(1, reader.maxDoc())).scoreDocs) {
						final Document doc = stored.document(hit.doc);
						// Every section of a file carries the same date (one per write, kept by a
						// move), so the last one read stands for the file.
						dates.put(doc.get(FIELD_FILE), doc.getField(FIELD_DATE).numericValue().longValue());
					}
				}
			}
		}
		return dates;
	}

	/**
	 * @return a writer of the index, creating the index if needed
	 * @throws IOException if the index cannot be opened
	 */
	private IndexWriter openWriter() throws IOException {
		Files.createDirectories(indexPath());
		final IndexWriterConfig config = new IndexWriterConfig(SearchSettings.createAnalyzer());
		// CREATE_OR_APPEND keeps the existing entries; CREATE would start an empty index.
		config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		// IndexWriter does not close the directory it writes to; this subclass does, in finally so
		// it is closed even when the writer's close throws.
		return new IndexWriter(FSDirectory.open(indexPath()), config) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					getDirectory().close();
				}
			}
		};
	}

	/**
	 * Replaces the entries of a router file by those of a configuration text.
	 *
	 * @param writer of the index
	 * @param file the router file, relative to the root directory
	 * @param displayName of the router
	 * @param text the configuration text
	 * @throws IOException if the index cannot be written
	 */
	private void writeFile(final IndexWriter writer, final File file, final String displayName, final String text)
			throws IOException {
		final long date = System.currentTimeMillis();
		final List<Document> sections = new ArrayList<Document>();
		int line = 1;
		int counted = 0;
		for (final int[] range : sectionsOf(text)) {
			for (; counted < range[0]; counted++) {
				if (text.charAt(counted) == '\n') {
					line++;
				}
			}
			sections.add(newSection(file, displayName, text.substring(range[0], range[1]), range[0], line, date));
		}
		// Deleting before adding matters: a delete by term in a writer applies only to documents
		// added before it, so the sections added next survive it while the file's old ones go.
		// Empty text leaves the file with no entries.
		writer.deleteDocuments(new Term(FIELD_FILE, keyOf(file)));
		writer.addDocuments(sections);
	}

	/**
	 * @return an index entry of a section
	 */
	private static Document newSection(final File file, final String displayName, final String text,
			final int offset, final int line, final long date) {
		final Document doc = new Document();
		// Not tokenized, so a TermQuery on the exact key finds the file's entries; keys differing
		// in case are different files.
		doc.add(new StringField(FIELD_FILE, keyOf(file), Field.Store.YES));
		// A null display name is stored as an empty string.
		doc.add(new StoredField(FIELD_NAME, displayName == null ? "" : displayName)); //$NON-NLS-1$
		// Searched only, not stored: moveFile must derive it again from the stored text.
		doc.add(new TextField(FIELD_DECLARATION, firstLine(text), Field.Store.NO));
		doc.add(new TextField(FIELD_TEXT, text, Field.Store.YES));
		// Offset, line and date are stored only and cannot be searched.
		doc.add(new StoredField(FIELD_OFFSET, offset));
		doc.add(new StoredField(FIELD_LINE, line));
		doc.add(new StoredField(FIELD_DATE, date));
		return doc;
	}

	/**
	 * Splits a configuration into sections: each line that starts at the left margin begins a
	 * section, which runs to the next such line. Blank lines, and lines of only punctuation such as
	 * "!" or "}", stay in the section before them.
	 *
	 * @param text of a configuration
	 * @return start and end offsets of the sections
	 */
	static List<int[]> sectionsOf(final String text) {
		final List<int[]> sections = new ArrayList<int[]>();
		int start = -1;
		int lineStart = 0;
		// Indented lines before the first opening line belong to no section and are not indexed;
		// text of only blank lines gives no sections.
		while (lineStart < text.length()) {
			int lineEnd = text.indexOf('\n', lineStart);
			// The end includes the '\n', so each section ends where the next begins and the last
			// runs to the end of the text.
			lineEnd = lineEnd < 0 ? text.length() : lineEnd + 1;
			final String line = text.substring(lineStart, lineEnd).trim();
			// A line opens a section when it starts at column 0, is not blank, and either holds a
			// letter or digit or no section has started yet. E.g. "interface x\n ip a\n!\nrouter
			// y\n" gives {0, 20} and {20, 29}: the "!" line stays in the first section.
			final boolean opens = !Character.isWhitespace(text.charAt(lineStart)) && !line.isEmpty()
					&& (line.codePoints().anyMatch(Character::isLetterOrDigit) || start < 0);
			if (opens) {
				if (start >= 0) {
					sections.add(new int[] { start, lineStart });
				}
				start = lineStart;
			}
			lineStart = lineEnd;
		}
		if (start >= 0) {
			sections.add(new int[] { start, text.length() });
		}
		return sections;
	}

	/**
	 * @param text of a section
	 * @return its first line, trimmed
	 */
	static String firstLine(final String text) {
		final int end = text.indexOf('\n');
		return (end < 0 ? text : text.substring(0, end)).trim();
	}

	/**
	 * @param file relative to the root directory
	 * @return the key of the file in the index
	 */
	static String keyOf(final File file) {
		// '/' keys make a file give the same key on every platform; keys compare exactly, case
		// included.
		return file.getPath().replace(File.separatorChar, '/');
	}

	/**
	 * @param file a file name
	 * @return <code>true</code> for a router file
	 */
	static boolean isRouterFile(final String file) {
		// Compared without case, so "R.ROUTER" and a file named ".router" both count.
		return file.toLowerCase().endsWith(ROUTER_FILE_EXTENSION);
	}

	/**
	 * Collects the router files under a directory, leaving out hidden folders such as the workspace
	 * metadata.
	 */
	private static void collectRouterFiles(final File directory, final List<File> files) {
		// listFiles gives null for a directory it cannot list; it is then treated as holding no
		// router files, and update removes their entries.
		final File[] children = directory.listFiles();
		if (children != null) {
			for (final File child : children) {
				if (child.isDirectory()) {
					// Router files in dot-folders are never collected, so update removes any
					// entries they have.
					if (!child.getName().startsWith(".")) { //$NON-NLS-1$
						collectRouterFiles(child, files);
					}
				} else if (isRouterFile(child.getName())) {
					files.add(child);
				}
			}
		}
	}

	/**
	 * @param progress may be <code>null</code>
	 * @return its monitor, or <code>null</code>
	 */
	private static IProgressMonitor monitorOf(final ProgressMonitorProvider progress) {
		return progress == null ? null : progress.getProgressMonitor();
	}

	/**
	 * Registers the listener that removes the entries of deleted router files. Moves are left to the
	 * refactoring participants, which call {@link #moveFile}. Without a running workspace, entries
	 * are removed through this class only.
	 */
	private static synchronized void listenToWorkspace() {
		// At most one listener per process; when no workspace ran, saveListener stays null and a
		// later startup tries again.
		if (saveListener != null) {
			return;
		}
		try {
			final IResourceChangeListener listener = new IResourceChangeListener() {
				@Override
				public void resourceChanged(final IResourceChangeEvent event) {
					try {
						event.getDelta().accept(SearchIndexer::fileChanged);
					} catch (final CoreException e) {
						logger.warn("Failed to update the search index", e); //$NON-NLS-1$
					}
				}
			};
			// getWorkspace throws IllegalStateException when no workspace is running, which the
			// catch below takes.
			ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
			saveListener = listener;
		} catch (final IllegalStateException e) {
			logger.info("No workspace is running: deleted router files are not removed by a listener"); //$NON-NLS-1$
		}
	}

	/**
	 * @param delta of a resource
	 * @return <code>true</code> to visit the children
	 */
	private static boolean fileChanged(final IResourceDelta delta) {
		final IResource resource = delta.getResource();
		if (resource.getType() != IResource.FILE || !isRouterFile(resource.getName())) {
			// Folders and other resources are descended into; only router files are handled.
			return true;
		}
		// The workspace path "/project/router/.router" becomes "project/router/.router", matching
		// keys made relative to the workspace root.
		final File file = resource.getFullPath().makeRelative().toFile();
		try {
			final SearchIndexer indexer = new SearchIndexer();
			// A move also arrives as REMOVED, with MOVED_TO set; it is left to moveFile so the
			// moved file's entries are not lost.
			if (delta.getKind() == IResourceDelta.REMOVED && (delta.getFlags() & IResourceDelta.MOVED_TO) == 0) {
				indexer.remove(file, null);
			}
		} catch (final RuntimeException e) {
			logger.warn("Failed to update the search index for {}", file, e); //$NON-NLS-1$
		}
		// A file has no children to visit.
		return false;
	}
}
