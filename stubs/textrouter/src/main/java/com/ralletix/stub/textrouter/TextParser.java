/*
 * Stand-in for a device type's configuration parser: indented text, as the core's test parser
 * reads it, plus one check (a statement repeated in one section).
 */
package com.ralletix.stub.textrouter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.ralletix.core.ActionType;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationParser;
import com.ralletix.core.LocationFactory;
import com.ralletix.core.Severity;
import com.ralletix.core.ValidationResult;

/**
 * A line holds the more indented lines after it; "!" starts a comment; "no " negates.
 */
class TextParser implements ConfigurationParser {

	/** The message id of a statement repeated in its section. */
	static final int REPEATED = 1601;

	public String getName() {
		return "Text configuration"; //$NON-NLS-1$
	}

	public String getDescription() {
		return "Configure the router's indented text file"; //$NON-NLS-1$
	}

	public List<ConfigSection> parse(String text) {
		String[] lines = text.split("\n", -1); //$NON-NLS-1$
		List<ConfigSection> top = new ArrayList<>();
		parseBlock(lines, 0, -1, top);
		return top;
	}

	private int parseBlock(String[] lines, int index, int parentIndent, List<ConfigSection> out) {
		int i = index;
		while (i < lines.length) {
			String line = lines[i];
			if (line.trim().isEmpty()) {
				i++;
				continue;
			}
			int indent = line.length() - line.replaceAll("^ +", "").length(); //$NON-NLS-1$ //$NON-NLS-2$
			if (indent <= parentIndent) {
				return i;
			}
			String body = line.trim();
			List<ConfigSection> children = new ArrayList<>();
			int next = parseBlock(lines, i + 1, indent, children);
			int last = i;
			for (int j = next - 1; j > i; j--) {
				if (!lines[j].trim().isEmpty()) {
					last = j;
					break;
				}
			}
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

	public String getRemoveCommand(ConfigSection removed) {
		return "no " + removed.getCommandText(); //$NON-NLS-1$
	}

	/**
	 * @return a warning for each statement that repeats one before it in the same section
	 */
	public List<ValidationResult> validate(ConfigurationModel model) {
		List<ValidationResult> results = new ArrayList<>();
		check(model, results);
		return results;
	}

	private static void check(ConfigElement parent, List<ValidationResult> results) {
		Set<String> seen = new HashSet<>();
		for (ConfigElement child : parent.getChildren()) {
			if (child instanceof ConfigSection && ((ConfigSection) child).getKind() == ConfigSection.Kind.STATEMENT
					&& !seen.add(((ConfigSection) child).getCommandText())) {
				results.add(new ValidationResult((ConfigSection) child, Severity.WARNING, ActionType.VALIDATION,
						REPEATED, String.format("Statement \"%s\" repeated in its section", //$NON-NLS-1$
								((ConfigSection) child).getCommandText())));
			}
			check(child, results);
		}
	}
}
