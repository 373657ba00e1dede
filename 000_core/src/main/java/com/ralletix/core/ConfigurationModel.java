package com.ralletix.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The parsed form of one configuration text: the root of its tree of sections and statements. It
 * finds elements by location and by path, makes the insert, move and copy of sections (as text
 * edits, after which it parses its text again), walks two models side by side for a compare, and
 * gives the script lines a save would send.
 */
public class ConfigurationModel extends ConfigSection implements LocatableDocumentModel {

	private final String resourcePath;

	private final ConfigurationParser parser;

	/**
	 * Copy-on-write, so a listener may add or remove listeners while being notified; each
	 * notification walks a snapshot.
	 */
	private final CopyOnWriteArrayList<ConfigurableDocument> listeners = new CopyOnWriteArrayList<>();

	private final List<ValidationResult> validationResults = new ArrayList<>();

	private final ModelLock modelLock = new ModelLock();

	private String text = ""; //$NON-NLS-1$

	private Date indexDate;

	/**
	 * @param resourcePath the workspace path of the configuration file, or null
	 * @param parser       the parser of the device type
	 */
	public ConfigurationModel(String resourcePath, ConfigurationParser parser) {
		super(Kind.ROOT, "", new LocationFactory(1, 1), new LocationFactory(1, 1)); //$NON-NLS-1$
		this.resourcePath = resourcePath;
		this.parser = parser;
	}

	/**
	 * Parses a new text, which replaces every element of the model.
	 *
	 * @param newText the configuration text
	 * @throws ConfigurationException when the parser cannot read the text
	 */
	public void setText(String newText) throws ConfigurationException {
		// Parsed before any child is removed, so a text the parser rejects leaves the model and
		// its old elements as they were.
		List<ConfigSection> parsed = parser.parse(newText);
		for (ConfigElement child : new ArrayList<>(getChildren())) {
			// Detaching each old element records this model in it. add below would refuse an
			// element that still holds a parent.
			removeChild((ConfigSection)child);
		}
		for (ConfigSection section : parsed) {
			add(section);
		}
		this.text = newText;
		// The earlier results point at the elements just replaced, so they are dropped with them.
		this.validationResults.clear();
		// The -1 keeps a trailing empty piece, so the end follows the last newline: "a\nbc" ends
		// at 2:3 and "a\nb\n" at 3:1.
		String[] lines = newText.split("\n", -1); //$NON-NLS-1$
		setPositions(new LocationFactory(1, 1), new LocationFactory(lines.length, lines[lines.length - 1].length() + 1), false);
		// Listeners hear of the reset only after the text, results and span are all set.
		for (ConfigurableDocument listener : listeners) {
			listener.onPartsReset();
		}
	}

	/** @return the text the model was parsed from */
	public String getText() {
		return text;
	}

	/** @return the parser of the device type */
	public ConfigurationParser getParser() {
		return parser;
	}

	@Override
	public String getResourcePath() {
		return resourcePath;
	}

	@Override
	public String getIdentifier() {
		return resourcePath;
	}

	@Override
	public String getName() {
		return resourcePath;
	}

	@Override
	public String getLabel() {
		// Only forward slashes split: "cfg/r1.cfg" shows "r1.cfg", and a path with no slash shows
		// whole.
		return resourcePath == null ? "" : resourcePath.substring(resourcePath.lastIndexOf('/') + 1); //$NON-NLS-1$
	}

	/** @return the lock held while the model is read or changed */
	public ModelLock getModelLock() {
		return modelLock;
	}

	@Override
	public File getLocation() {
		return resourcePath == null ? null : new File(resourcePath);
	}

	@Override
	public Date getIndexDate() {
		return indexDate;
	}

	/** @param indexDate when the file of this model was indexed, for a model read from the search index */
	void setIndexDate(Date indexDate) {
		this.indexDate = indexDate;
	}

	@Override
	public boolean belongsTo(ConfigurationModel model) {
		// Backslashes count as slashes and one leading slash is ignored, so "\proj\r1.cfg" belongs
		// with "proj/r1.cfg". Case matters, and a model without a path belongs to none, not even
		// itself.
		return model != null && resourcePath != null && model.getResourcePath() != null
			&& trimSlashes(resourcePath).equals(trimSlashes(model.getResourcePath()));
	}

	private static String trimSlashes(String path) {
		String result = path.replace('\\', '/');
		return result.startsWith("/") ? result.substring(1) : result; //$NON-NLS-1$
	}

	/** @param listener a listener of the changes of this model; one added before is kept once */
	public void addListener(ConfigurableDocument listener) {
		listeners.addIfAbsent(listener);
	}

	/** @param listener a listener added before */
	public void removeListener(ConfigurableDocument listener) {
		listeners.remove(listener);
	}

	void firePartUpdated(ConfigElement part) {
		for (ConfigurableDocument listener : listeners) {
			listener.onPartUpdated(part);
		}
	}

	// ---- lookups by location ----

	@Override
	public ConfigElement getElementAt(ConfigurationLocation location) {
		// A null location or one outside the text gives null. One inside with no child holding it
		// gives the model.
		if (location == null || !holds(location)) {
			return null;
		}
		ConfigSection current = this;
		boolean deeper = true;
		while (deeper) {
			deeper = false;
			for (ConfigElement child : current.getChildren()) {
				// The first child holding the location wins. Since holds takes both ends, a
				// location on a boundary goes to the earlier sibling.
				if (((ConfigSection)child).holds(location)) {
					current = (ConfigSection)child;
					deeper = true;
					break;
				}
			}
		}
		return current;
	}

	/**
	 * @param location a location in the text
	 * @return the innermost part (section or statement) holding the location, or the model
	 * @throws ConfigurationException when the location lies outside the text; it carries the model
	 */
	public ConfigElement getPartAt(ConfigurationLocation location) throws ConfigurationException {
		ConfigElement element = getElementAt(location);
		if (element == null) {
			throw new ConfigurationException(String.format("%s lies outside %s", LocationFactory.describe(location), getLabel()), this); //$NON-NLS-1$
		}
		// Climbs over comments to the line they sit in, or to the model.
		while (!element.isPart() && !element.isRoot()) {
			element = element.getParent();
		}
		return element;
	}

	/**
	 * @param location a location in an open text
	 * @return the innermost element holding the location, or null
	 */
	public ConfigElement getElement(TextLocation location) {
		return getElementAt(location);
	}

	/**
	 * @param start             the start of a span
	 * @param end               the end of the span
	 * @param includeStatements true to accept a statement holding the span, not only a section
	 * @return the innermost section holding the whole span (the model when no other does)
	 */
	public ConfigSection findSection(ConfigurationLocation start, ConfigurationLocation end, boolean includeStatements) {
		ConfigSection result = this;
		boolean deeper = true;
		while (deeper) {
			deeper = false;
			for (ConfigElement child : result.getChildren()) {
				ConfigSection section = (ConfigSection)child;
				// isPart also takes placeholders, so with includeStatements a placeholder can be
				// the result too.
				if ((section.isSection() || (includeStatements && section.isPart())) && section.holds(start) && section.holds(end)) {
					result = section;
					deeper = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Finds where a location falls among the elements of a type.
	 *
	 * @param <T>            the type of element
	 * @param location       a location in the text
	 * @param type           the type of element looked for
	 * @param acceptComments true to accept comments as the element found
	 * @return the section holding the location, the element of the type next to (or over) it, and
	 *         where the location lies relative to that element
	 */
	public <T extends ConfigElement> InsertResult<T> findInsertPoint(ConfigurationLocation location, Class<T> type, boolean acceptComments) {
		ConfigSection container = this;
		while (true) {
			ConfigSection before = null;
			ConfigSection over = null;
			ConfigSection after = null;
			for (ConfigElement element : container.getChildren()) {
				ConfigSection child = (ConfigSection)element;
				if (!type.isInstance(child) || (!acceptComments && child.getKind() == Kind.COMMENT)) {
					continue;
				}
				if (child.holds(location)) {
					over = child;
					break;
				}
				if (LocationFactory.compare(location, child.getStart()) == ConfigurationOption.BEFORE) {
					after = child;
					break;
				}
				before = child;
			}
			// A section is entered only when the location is on a later line than its first. On
			// its own first line, even inside the text, the section itself is the target. Empty
			// sections are never entered.
			if (over != null && over.isSection() && !over.getChildren().isEmpty()
				&& LocationFactory.compare(location, over.getStart()) == ConfigurationOption.AFTER
				&& location.getLine() > over.getStart().getLine()) {
				container = over;
				continue;
			}
			if (over != null) {
				return new InsertResult<>(container, type.cast(over), ConfigurationOption.OVERLAP, location);
			}
			if (before != null) {
				return new InsertResult<>(container, type.cast(before), ConfigurationOption.AFTER, location);
			}
			if (after != null) {
				return new InsertResult<>(container, type.cast(after), ConfigurationOption.BEFORE, location);
			}
			// When no child of the type is here, the container stands as the target if it is of
			// the type; otherwise the target is null.
			return new InsertResult<>(container, type.isInstance(container) ? type.cast(container) : null, ConfigurationOption.OVERLAP, location);
		}
	}

	/**
	 * Makes a reference to the element of a type at a location, to find it again later.
	 *
	 * @param <T>      the type of element
	 * @param location a location in the text
	 * @param type     the type of element referred to
	 * @param atEnd    true for the element that ends at the location rather than the one starting there
	 * @return the reference
	 */
	public <T extends ConfigElement> InsertResult<T> createReference(ConfigurationLocation location, Class<T> type, boolean atEnd) {
		InsertResult<T> result = findInsertPoint(location, type, false);
		// BEFORE means the location lies between the previous sibling and the target. The element
		// ending there is that sibling, which can be a comment or null.
		if (atEnd && result.getRelativeLocation() == ConfigurationOption.BEFORE && result.getTarget() != null) {
			result.setElement(result.getTarget().getPrevious());
		}
		return result;
	}

	/**
	 * @param first the first section
	 * @param last  the last section
	 * @return the parts from the start of the first section to the end of the last, in text order
	 */
	public List<ConfigSection> getSectionsBetween(ConfigSection first, ConfigSection last) {
		List<ConfigSection> result = new ArrayList<>();
		for (ConfigElement element : flatten()) {
			// Takes parts at any depth, inclusive at both ends. When the first section starts
			// after the last one ends, the list is empty.
			if (element.isPart()
				&& LocationFactory.compare(element.getStart(), first.getStart()) != ConfigurationOption.BEFORE
				&& LocationFactory.compare(element.getEnd(), last.getEnd()) != ConfigurationOption.AFTER) {
				result.add((ConfigSection)element);
			}
		}
		return result;
	}

	// ---- lookups by path ----

	/**
	 * @param editPath an edit path
	 * @param fuzzy    true to ignore case and runs of spaces
	 * @return the parts with that edit path, in text order
	 */
	public List<ConfigSection> findParts(String editPath, boolean fuzzy) {
		// Both sides are normalized, so "Interface  ETH0 > mtu 1500" finds "interface eth0 > mtu
		// 1500".
		String wanted = fuzzy ? normalize(editPath) : editPath;
		List<ConfigSection> result = new ArrayList<>();
		for (ConfigElement element : flatten()) {
			if (element.isPart()) {
				String path = element.getEditPath();
				if (wanted.equals(fuzzy ? normalize(path) : path)) {
					result.add((ConfigSection)element);
				}
			}
		}
		return result;
	}

	/**
	 * Finds the part with an edit path.
	 *
	 * @param editPath the edit path
	 * @return the first part with that path
	 * @throws ConfigurationException when no part has that path
	 */
	public ConfigSection resolvePath(String editPath) throws ConfigurationException {
		List<ConfigSection> found = findParts(editPath, false);
		if (found.isEmpty()) {
			throw new ConfigurationException(String.format("%s not found in %s", editPath, getLabel())); //$NON-NLS-1$
		}
		// With duplicate paths, the first in text order is taken.
		return found.get(0);
	}

	/**
	 * @param key the key of a part (its command path)
	 * @return a cursor on the first part with that key
	 * @throws ConfigurationException when no part has that key
	 */
	public ConfigCursor<ConfigSection> find(String key) throws ConfigurationException {
		for (ConfigElement element : flatten()) {
			if (element.isPart() && element.getKey().equals(key)) {
				// The cursor chain starts with the model at the top and adds each level down to
				// the found part, whose cursor is returned.
				ConfigCursor<ConfigSection> cursor = new ConfigCursor<>(this, null);
				for (ConfigElement step : element.getPath()) {
					cursor = new ConfigCursor<>((ConfigSection)step, cursor);
				}
				return cursor;
			}
		}
		throw new ConfigurationException(String.format("%s not found in %s", key, getLabel())); //$NON-NLS-1$
	}

	/**
	 * @param identifier the identifier (first word) of a command
	 * @param ignoreCase true to ignore case
	 * @return the first part with that identifier
	 * @throws ConfigurationException when no part has that identifier
	 */
	public ConfigElement findElement(String identifier, boolean ignoreCase) throws ConfigurationException {
		for (ConfigElement element : flatten()) {
			if (element.isPart() && (ignoreCase ? element.getIdentifier().equalsIgnoreCase(identifier) : element.getIdentifier().equals(identifier))) {
				return element;
			}
		}
		throw new ConfigurationException(String.format("%s not found in %s", identifier, getLabel())); //$NON-NLS-1$
	}

	/**
	 * Finds the parts whose command path matches the words of an input: each word matches the
	 * start of a word of the path, in order, and the last one falls in the part's own command.
	 *
	 * @param input     words, e.g. "interface eth"
	 * @param wildcards true to let a "*" word stand for any run of words
	 * @return the parts found, in text order
	 */
	public List<ConfigSection> findSections(String input, boolean wildcards) {
		List<String> pattern = words(input);
		List<ConfigSection> result = new ArrayList<>();
		for (ConfigElement element : flatten()) {
			if (element.isPart()) {
				ConfigSection section = (ConfigSection)element;
				List<String> path = words(section.getCommandPath());
				// The index of the first word of the part's own command in its path: for "mtu
				// 1500" under "interface eth0" it is 2.
				int ownStart = path.size() - words(section.getCommandText()).size();
				if (matches(pattern, 0, path, 0, ownStart, wildcards)) {
					result.add(section);
				}
			}
		}
		return result;
	}

	private static boolean matches(List<String> pattern, int p, List<String> path, int w, int ownStart, boolean wildcards) {
		if (p == pattern.size()) {
			// The last word matched must lie in the part's own command, so "int eth" yields the
			// interface section but not its statements. An empty input never matches.
			return w > ownStart;
		}
		// "*" tries every run of skipped words, an empty run included, so "* mtu" finds "mtu 1500"
		// under any section.
		if (wildcards && "*".equals(pattern.get(p))) { //$NON-NLS-1$
			for (int skip = w; skip <= path.size(); skip++) {
				if (matches(pattern, p + 1, path, skip, ownStart, true)) {
					return true;
				}
			}
			return false;
		}
		// Words match path words one after another from the first, by prefix and ignoring case.
		// "int mtu" does not match "interface eth0 mtu 1500", but "int eth mtu" does.
		return w < path.size() && path.get(w).toLowerCase(Locale.ROOT).startsWith(pattern.get(p).toLowerCase(Locale.ROOT))
			&& matches(pattern, p + 1, path, w + 1, ownStart, wildcards);
	}

	private static List<String> words(String text) {
		List<String> result = new ArrayList<>();
		// A blank input splits to one empty word, which is dropped here.
		for (String word : text.trim().split("\\s+")) { //$NON-NLS-1$
			if (!word.isEmpty()) {
				result.add(word);
			}
		}
		return result;
	}

	private static String normalize(String path) {
		return path.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// ---- insert, move, copy ----

	/**
	 * Inserts a new line before, after or into a section.
	 *
	 * @param commandText the command text of the new line
	 * @param target      the section (or the model) the line goes next to or into
	 * @param where       before, after, or into ({@link ConfigurationOption#OVERLAP}) the target
	 * @return the text edits made, in the text as it was
	 * @throws ConfigurationException when the target cannot take the line, or the new text does not parse
	 */
	public List<TextEdit> insert(String commandText, ConfigSection target, ConfigurationOption where) throws ConfigurationException {
		List<TextEdit> edits = new ArrayList<>();
		edits.add(insertion(target, where, Collections.singletonList(commandText), Collections.singletonList(0)));
		return change(edits);
	}

	/**
	 * Moves parts of this model before, after or into a section.
	 *
	 * @param parts  the parts moved (parts inside other moved parts go with them)
	 * @param target the section (or the model) they go next to or into
	 * @param where  before, after, or into ({@link ConfigurationOption#OVERLAP}) the target
	 * @return the text edits made, in the text as it was
	 * @throws ConfigurationException when a part is dropped onto itself or its own child, or the
	 *                                target cannot take them
	 */
	public List<TextEdit> move(List<? extends ConfigElement> parts, ConfigSection target, ConfigurationOption where) throws ConfigurationException {
		// Parts inside other moved parts are dropped before the edits are built, so no line is
		// inserted or deleted twice.
		List<ConfigSection> moved = outermost(parts, target);
		List<TextEdit> edits = new ArrayList<>();
		// The insertion and the deletions are all placed in the text as it was; the insertion
		// comes first in the list.
		edits.add(insertionOf(moved, target, where));
		for (ConfigSection part : moved) {
			// A copy may take parts of another model, but a move deletes lines here, so a part of
			// another model is refused. Nothing is applied until change, so this late refusal
			// leaves the text untouched.
			if (!part.isWithin(this)) {
				throw new ConfigurationException(String.format("%s is not in %s", part.describe(), getLabel()), part); //$NON-NLS-1$
			}
			// Deletes whole lines, from the start of the part's first line to the start of the
			// line after its last.
			edits.add(new TextEdit(part, lineStart(part.getStart().getLine(), part), lineStart(part.getEnd().getLine() + 1, null)));
		}
		return change(edits);
	}

	/**
	 * Copies parts, of this model or another, before, after or into a section.
	 *
	 * @param parts  the parts copied (parts inside other copied parts go with them)
	 * @param target the section (or the model) the copies go next to or into
	 * @param where  before, after, or into ({@link ConfigurationOption#OVERLAP}) the target
	 * @return the text edits made, in the text as it was
	 * @throws ConfigurationException when a part is dropped onto itself or its own child, or the
	 *                                target cannot take them
	 */
	public List<TextEdit> copy(List<? extends ConfigElement> parts, ConfigSection target, ConfigurationOption where) throws ConfigurationException {
		List<TextEdit> edits = new ArrayList<>();
		edits.add(insertionOf(outermost(parts, target), target, where));
		return change(edits);
	}

	private List<TextEdit> change(List<TextEdit> edits) throws ConfigurationException {
		// The new text is parsed again, so every element of this model is replaced, and the
		// elements held before the call are no longer in its tree.
		setText(TextEdit.apply(text, edits));
		return edits;
	}

	private static List<ConfigSection> outermost(List<? extends ConfigElement> parts, ConfigSection target) throws ConfigurationException {
		List<ConfigSection> result = new ArrayList<>();
		for (ConfigElement part : parts) {
			if (!part.isPart()) {
				throw new ConfigurationException(String.format("%s cannot be moved or copied", part.describe()), part); //$NON-NLS-1$
			}
			// Also refuses the target itself, since isWithin holds for an element and itself.
			if (target.isWithin(part)) {
				throw new ConfigurationException(String.format("%s cannot be dropped onto itself or its own child", part.describe()), part); //$NON-NLS-1$
			}
			boolean inner = false;
			for (ConfigElement other : parts) {
				// A part inside another listed part travels with that part's lines, so it is left
				// out here.
				inner |= other != part && ((ConfigSection)part).isWithin(other);
			}
			if (!inner) {
				result.add((ConfigSection)part);
			}
		}
		return result;
	}

	private TextEdit insertionOf(List<ConfigSection> parts, ConfigSection target, ConfigurationOption where) throws ConfigurationException {
		List<String> lines = new ArrayList<>();
		List<Integer> depths = new ArrayList<>();
		for (ConfigSection part : parts) {
			for (ConfigElement element : part.flatten()) {
				lines.add(element.getCommandText());
				// The depth is the column offset from the outer part: a part at column 3 with a
				// child at column 5 gives the child depth 2. Comments in the part go along.
				depths.add(element.getStart().getColumn() - part.getStart().getColumn());
			}
		}
		return insertion(target, where, lines, depths);
	}

	private TextEdit insertion(ConfigSection target, ConfigurationOption where, List<String> lines, List<Integer> depths) throws ConfigurationException {
		if (!target.isWithin(this)) {
			throw new ConfigurationException(String.format("%s is not in %s", target.describe(), getLabel()), target); //$NON-NLS-1$
		}
		// At the root, into the model is the only place, so before or after the model is taken as
		// into.
		ConfigurationOption place = target.isRoot() ? ConfigurationOption.OVERLAP : where;
		if (place == ConfigurationOption.OVERLAP && !target.isSection()) {
			throw new ConfigurationException(String.format("%s holds no lines", target.describe()), target); //$NON-NLS-1$
		}
		int line;
		int indent;
		if (place == ConfigurationOption.BEFORE) {
			line = target.getStart().getLine();
			indent = target.getStart().getColumn() - 1;
		} else if (place == ConfigurationOption.AFTER) {
			// After and into both go to the line after the target's last line, so into adds the
			// lines as its last children.
			line = target.getEnd().getLine() + 1;
			indent = target.getStart().getColumn() - 1;
		} else {
			line = target.getEnd().getLine() + 1;
			List<ConfigurationPart> inner = target.getChildParts();
			// Into uses the indentation of the first child line. An empty section gets one more
			// column than its own: a target at column 3 (indent 2) gives indent 3. The model gets
			// none.
			indent = !inner.isEmpty() ? inner.get(0).getStart().getColumn() - 1 : target.isRoot() ? 0 : target.getStart().getColumn();
		}
		StringBuilder inserted = new StringBuilder();
		// Past the last line, a text without a final newline gets one first. So "a\nb" with a line
		// added at 3 becomes "a\nb\n" followed by that line, rather than one joined line.
		boolean atEnd = line > text.split("\n", -1).length; //$NON-NLS-1$
		if (atEnd && !text.isEmpty() && !text.endsWith("\n")) { //$NON-NLS-1$
			inserted.append('\n');
		}
		for (int i = 0; i < lines.size(); i++) {
			// Each inserted line ends with a newline, so the line that was at the insert point
			// moves down intact.
			inserted.append(" ".repeat(indent + depths.get(i))).append(lines.get(i)).append('\n'); //$NON-NLS-1$
		}
		TextEdit.Point point = lineStart(line, null);
		return new TextEdit(target, point, point, inserted.toString());
	}

	private static TextEdit.Point lineStart(int line, ConfigSection section) {
		LocationFactory start = new LocationFactory(line, 1);
		return new TextEdit.Point(start, section != null ? section.getStart() : start, section);
	}

	// ---- compare ----

	/**
	 * Walks two trees side by side and tells the visitor what differs. Parts are paired by their
	 * command text; statements left unpaired are paired by their identifier (a changed value).
	 * Comments are not compared.
	 *
	 * @param left    the left tree (e.g. a model)
	 * @param right   the right tree
	 * @param visitor told the differences
	 */
	public static void compare(ConfigSection left, ConfigSection right, DiffVisitor<ConfigSection> visitor) {
		walk(new ConfigCursor<>(left, null), new ConfigCursor<>(right, null), visitor);
	}

	private static void walk(ConfigCursor<ConfigSection> leftLoc, ConfigCursor<ConfigSection> rightLoc, DiffVisitor<ConfigSection> visitor) {
		// The right list is consumed: each paired part is taken out, so whatever remains after
		// both passes is right-only.
		List<ConfigSection> rights = parts(rightLoc.getItem());
		List<ConfigSection> lefts = parts(leftLoc.getItem());
		List<ConfigSection> unpaired = new ArrayList<>();
		for (ConfigSection left : lefts) {
			// Pairs by exact command text, first match in order, so duplicate lines pair up in
			// turn.
			ConfigSection right = take(rights, left, false);
			if (right == null) {
				unpaired.add(left);
				continue;
			}
			ConfigCursor<ConfigSection> leftChild = new ConfigCursor<>(left, leftLoc);
			ConfigCursor<ConfigSection> rightChild = new ConfigCursor<>(right, rightLoc);
			// Same text, but one side holds lines and the other does not.
			if (left.isSection() != right.isSection()) {
				visitor.onMismatch(leftChild, left, rightChild, right);
			} else if (left.describeDifference(right) != null && !visitor.markContentChanged(leftChild, left, rightChild, right)) {
				walk(leftChild, rightChild, visitor);
			}
		}
		for (ConfigSection left : unpaired) {
			// Statements are paired by identifier only after every exact pair is made, so a right
			// statement with an exact match is never taken as a changed value. A left "mtu 1500"
			// and a right "mtu 9000" pair here; sections never do.
			ConfigSection right = left.isSection() ? null : take(rights, left, true);
			if (right != null) {
				visitor.markPairChanged(new ConfigCursor<>(left, leftLoc), left, new ConfigCursor<>(right, rightLoc), right);
			} else {
				visitor.onLeftOnly(new ConfigCursor<>(left, leftLoc), left, new ConfigCursor<ConfigSection>(null, rightLoc));
			}
		}
		for (ConfigSection right : rights) {
			visitor.onRightOnly(new ConfigCursor<ConfigSection>(null, leftLoc), new ConfigCursor<>(right, rightLoc), right);
		}
	}

	private static List<ConfigSection> parts(ConfigSection section) {
		List<ConfigSection> result = new ArrayList<>();
		for (ConfigurationPart part : section.getChildParts()) {
			result.add((ConfigSection)part);
		}
		return result;
	}

	private static ConfigSection take(List<ConfigSection> candidates, ConfigSection wanted, boolean byIdentifier) {
		for (ConfigSection candidate : candidates) {
			if (byIdentifier ? !candidate.isSection() && candidate.getIdentifier().equals(wanted.getIdentifier())
				: candidate.getCommandText().equals(wanted.getCommandText())) {
				candidates.remove(candidate);
				return candidate;
			}
		}
		return null;
	}

	// ---- save script and validation ----

	/**
	 * @param original the model as the device has it
	 * @return the lines a save sends to make the device's configuration this one: each added or
	 *         changed line and each removal (named by the parser), after the lines of the sections
	 *         it stands in
	 */
	public List<ScriptLine> getScriptLines(ConfigurationModel original) {
		ScriptCollector collector = new ScriptCollector(parser);
		// This model is the left side and the device's is the right, so right-only lines become
		// removals.
		compare(this, original, collector);
		return collector.lines;
	}

	/**
	 * Collects the script lines of a compare.
	 */
	private static final class ScriptCollector implements DiffVisitor<ConfigSection> {

		private final ConfigurationParser parser;

		private final List<ScriptLine> lines = new ArrayList<>();

		private List<ConfigElement> context = Collections.emptyList();

		ScriptCollector(ConfigurationParser parser) {
			this.parser = parser;
		}

		private void enter(ConfigSection parent) {
			List<ConfigElement> path = parent.getPath();
			boolean same = true;
			for (int i = 0; i < path.size(); i++) {
				// Once one level differs, every deeper level is written too; the common levels
				// already written are not repeated.
				same = same && i < context.size() && context.get(i).getCommandText().equals(path.get(i).getCommandText());
				if (!same) {
					// One space of indentation per level.
					lines.add(new ScriptLine(" ".repeat(i) + path.get(i).getCommandText(), path.get(i))); //$NON-NLS-1$
				}
			}
			// Remembers the section the device was last placed in, so consecutive lines of one
			// section share one header.
			context = path;
		}

		private void add(ConfigSection section, String text) {
			enter(section.getParent());
			// Indented by depth, so a top-level line gets no indentation.
			lines.add(new ScriptLine(" ".repeat(section.getPath().size() - 1) + text, section)); //$NON-NLS-1$
			context = section.getPath();
		}

		@Override
		public void onLeftOnly(ConfigCursor<? extends ConfigSection> leftLoc, ConfigSection left, ConfigCursor<? extends ConfigSection> rightLoc) {
			// The whole new subtree is sent, each part under its parents; comments are skipped.
			for (ConfigElement element : left.flatten()) {
				if (element.isPart()) {
					add((ConfigSection)element, element.getCommandText());
				}
			}
		}

		@Override
		public void onRightOnly(ConfigCursor<? extends ConfigSection> leftLoc, ConfigCursor<? extends ConfigSection> rightLoc, ConfigSection right) {
			// The parser names the command that takes the line away.
			add(right, parser.getRemoveCommand(right));
		}

		@Override
		public void markPairChanged(ConfigCursor<? extends ConfigSection> leftLoc, ConfigSection left, ConfigCursor<? extends ConfigSection> rightLoc, ConfigSection right) {
			// Only the new line is sent; no removal is sent for the right one.
			add(left, left.getCommandText());
		}

		@Override
		public boolean markContentChanged(ConfigCursor<? extends ConfigSection> leftLoc, ConfigSection left, ConfigCursor<? extends ConfigSection> rightLoc, ConfigSection right) {
			// False, so the walk goes on into the differing children and sends them line by line.
			return false;
		}

		@Override
		public void onMismatch(ConfigCursor<? extends ConfigSection> leftLoc, ConfigSection left, ConfigCursor<? extends ConfigSection> rightLoc, ConfigSection right) {
			// The device's line is removed before the new one is sent.
			onRightOnly(leftLoc, rightLoc, right);
			onLeftOnly(leftLoc, left, rightLoc);
		}

		@Override
		public void releaseItems(ConfigSection left, ConfigSection right) {
			// nothing kept on the items
		}
	}

	/**
	 * Has the parser check the configuration and leaves each problem on the element it is about.
	 */
	public void validate() {
		// Results add up until the next setText, which clears them.
		for (ValidationResult result : parser.validate(this)) {
			addValidationResult(result);
		}
	}

	/**
	 * Keeps a validation result and leaves its message on the element it is about, when that
	 * element is in this model.
	 *
	 * @param result the result
	 */
	public void addValidationResult(ValidationResult result) {
		validationResults.add(result);
		if (result.getTarget() != null) {
			try {
				// When the target no longer resolves, the result is kept without a message.
				result.getTarget().resolve(this).setMessage(result);
			} catch (ConfigurationException e) {
				// the result is about an element this model no longer has; it is only kept
			}
		}
	}

	/** @return the validation results kept since the text was last parsed */
	public List<ValidationResult> getValidationResults() {
		return Collections.unmodifiableList(validationResults);
	}
}
