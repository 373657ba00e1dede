/*
 * Builds a tree of ConfigSection objects from indentation alone. parse splits the text into lines,
 * and parseBlock recursively takes each line together with the more-indented lines after it as its
 * children. Start and end locations are 1-based line and column pairs. getRemoveCommand prefixes
 * "no ", and validate never reports anything.
 */
package com.ralletix.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A test parser of indentation-based router configurations: a line holds the more indented lines
 * after it; "!" starts a comment; "no " negates.
 */
class IndentParser implements ConfigurationParser {

	@Override
	public String getName() {
		return "indent"; //$NON-NLS-1$
	}

	@Override
	public String getDescription() {
		return "indentation-based test parser"; //$NON-NLS-1$
	}

	@Override
	public List<ConfigSection> parse(String text) throws ConfigurationException {
		// Limit -1 keeps trailing empty strings, so a final newline yields an empty last line,
		// which parseBlock skips as blank.
		String[] lines = text.split("\n", -1); //$NON-NLS-1$
		List<ConfigSection> top = new ArrayList<>();
		// A parent indent of -1 lets every top-level line, even one at column 0, count as deeper
		// than its parent.
		parseBlock(lines, 0, -1, top);
		return top;
	}

	/**
	 * Returns the index of the first line outside this block. That is the first non-blank line
	 * indented no deeper than parentIndent, or lines.length.
	 */
	private int parseBlock(String[] lines, int index, int parentIndent, List<ConfigSection> out) {
		int i = index;
		while (i < lines.length) {
			String line = lines[i];
			if (line.trim().isEmpty()) {
				i++;
				continue;
			}
			// Counts leading spaces only, so a line starting with a tab has indent 0.
			int indent = line.length() - line.replaceAll("^ +", "").length(); //$NON-NLS-1$ //$NON-NLS-2$
			if (indent <= parentIndent) {
				return i;
			}
			String body = line.trim();
			List<ConfigSection> children = new ArrayList<>();
			int next = parseBlock(lines, i + 1, indent, children);
			int last = i;
			// Walks back from the end of the child block to its last non-blank line, so the end
			// location skips trailing blank lines. Without children, last stays at i.
			for (int j = next - 1; j > i; j--) {
				if (!lines[j].trim().isEmpty()) {
					last = j;
					break;
				}
			}
			// The "!" check comes first, so a comment line with indented lines under it is still
			// COMMENT.
			ConfigSection.Kind kind = body.startsWith("!") ? ConfigSection.Kind.COMMENT //$NON-NLS-1$
				: children.isEmpty() ? ConfigSection.Kind.STATEMENT : ConfigSection.Kind.SECTION;
			ConfigSection section = new ConfigSection(kind, body, new LocationFactory(i + 1, indent + 1),
				new LocationFactory(last + 1, lines[last].length() + 1));
			section.setNegated(body.startsWith("no ")); //$NON-NLS-1$
			for (ConfigSection child : children) {
				section.add(child);
			}
			out.add(section);
			i = next;
		}
		return i;
	}

	@Override
	public String getRemoveCommand(ConfigSection removed) {
		return "no " + removed.getCommandText(); //$NON-NLS-1$
	}

	@Override
	public List<ValidationResult> validate(ConfigurationModel model) {
		return Collections.emptyList();
	}
}
