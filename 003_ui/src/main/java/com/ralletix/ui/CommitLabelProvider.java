/*
 * Produces icons, styled one-line labels, multi-line detail text and plain descriptions for Commit
 * elements in the commit history navigator; other elements get null text. getText and
 * getToolTipText are plain-string forms of getStyledText and getStyledDetails. Optional fields are
 * appended only when non-empty, each with one leading space, so absent data leaves no doubled
 * spaces. TextStyles supplies the extra stylers and is released in dispose.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.CoreConfiguration;
import com.ralletix.core.ChangeRecord;
import com.ralletix.core.Commit;
import com.ralletix.core.Strings;

public class CommitLabelProvider implements IStyledLabelProvider, ICommonLabelProvider {
	
	private static final Logger logger = LoggerFactory.getLogger(CommitLabelProvider.class);
	
	/**
	 * Fetched once when the class loads, so the workbench must already be running when this
	 * provider is first used.
	 */
	private static final ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();

	private final TextStyles styles = new TextStyles();

	@Override
	public Image getImage(Object element) {
		// Registry key is "DB" by default and becomes "DBS" for a commit with affected routers;
		// outstanding changes take priority and use the shared undo image.
		String marker = "DB";
		if (element instanceof Commit){
			Commit commit = (Commit)element;
			if (commit.hasOutstandingChanges()){
				return sharedImages.getImage(ISharedImages.IMG_TOOL_UNDO);
			}
			else if (commit.hasAffectedRouters()){
				marker += "S";
			}
		}
		return RalletixUi.getDefault().getImageRegistry().get(marker);
	}

	@Override
	public String getText(Object element) {
		StyledString text = getStyledText(element);
		return text == null ? null : text.getString();
	}

	@Override
	public StyledString getStyledText(Object element) {
		if (element instanceof Commit){
			Commit commit = (Commit)element;
			StyledString s = new StyledString();
			// Example: sequence 12 with a date, user and comment but empty notes gives "12 <date>
			// <user> <comment>", with nothing appended for the notes.
			if (commit.hasSequenceNumber()){
				s.append(String.valueOf(commit.getSequenceNumber()), StyledString.DECORATIONS_STYLER);
				s.append(' ');
			}
			String dateTime = commit.getDateTime();
			// A missing date shows as four dashes, so the label never starts empty.
			s.append(dateTime != null ? commit.getDateTime() : "----");
			String userName = getDisplayUserName(commit);
			appendField(s, userName, StyledString.COUNTER_STYLER);
			appendField(s, commit.getComment(), StyledString.DECORATIONS_STYLER);
			appendField(s, commit.getNotes(), styles.getQualifierStyler());
			if (commit.hasAffectedRouters()){
				String[] routerIds = commit.getRouterIds();
				List<String> routerNames = new ArrayList<>(routerIds.length);
				for (String id: routerIds){
					String name;
					// If looking up the router fails for any reason, the raw id is shown, so one
					// bad id does not break the whole label.
					try {
						name = RouterManager.getOrDiscoverInstance().getRouterById(id).getName();
					}
					catch (Exception e){
						name = id;
					}
					routerNames.add(name);
				}
				// Names are sorted in natural String order, which is case-sensitive, before they
				// are appended.
				Collections.sort(routerNames);
				for (String s2: routerNames){
					appendField(s, s2, styles.getCounterStyler());
				}
			}
			return s;
		}
		return null;
	}

	private static String getDisplayUserName(Commit commit) {
		String userName = commit.getUserName();
		// In NOC mode one specific account name is shown as "noc"; otherwise the stored name is
		// returned unchanged.
		if (CoreConfiguration.getInstance().isNocMode() && "jdoe".equals(userName)){
			userName = "noc";
		}
		return userName;
	}

	private static void appendField(StyledString s, String value, Styler styler) {
		// A value that fails Strings.isNotEmpty is skipped along with its separating space.
		if (Strings.isNotEmpty(value)){
			s.append(' ');
			s.append(value, styler);
		}
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}
	
	@Override
	public void dispose() {
		styles.dispose();
	}
	
	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}
	
	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * The bold header is followed by a blank line, then one of four texts: a rollback prompt for
	 * the active commit, or, for a null summary, an empty summary or a non-empty summary, a
	 * different italic text each, with one ChangeRecord per line.
	 */
	public StyledString getStyledDetails(Object element) {
		if (element instanceof Commit){
			Commit commit = (Commit)element;
			StyledString s = new StyledString();
			s.append(String.format("%s\n\n", commit.getHeader()), styles.getBoldStyler());
			if (commit.isActive()){
				s.append("Select to rollback any outstanding changes on this router");
			}
			else {
				List<ChangeRecord> summary = commit.getChangeSummary();
				if (summary == null){
					s.append("Change summary not available", styles.getItalicStyler());
				}
				else if (summary.isEmpty()){
					s.append("No changes", styles.getItalicStyler());
				}
				else {
					s.append("Change summary:\n", styles.getItalicStyler());
					for (ChangeRecord n: summary){
						appendChangeSummary(s, n);
						s.append('\n');
					}
				}
			}
			return s;
		}
		return null;		
	}
	
	/**
	 * Callers must pass a Commit, because getStyledDetails returns null for any other element.
	 */
	public String getToolTipText(Object element) {
		StyledString s = getStyledDetails(element);
		String text = s.getString();
		return text;
	}

	/**
	 * Each entry is a styled marker, then the record's path, then an italic suffix.
	 */
	private void appendChangeSummary(StyledString s, ChangeRecord n) {
		String prefix = "";
		String postfix = "";
		// For change type 1 only the first nonzero count picks the marker, in the order added,
		// changed, deleted; if all counts are zero, prefix and postfix stay empty.
		if (n.getChangeType() == 1){
			if (n.getAddedCount() > 0){
				prefix = "+ ";
				postfix = " (added)";
			}
			else if (n.getChangedCount() > 0){
				prefix = "# ";
				postfix = " (changed)";
			}
			else if (n.getDeletedCount() > 0){
				prefix = "- ";
				postfix = " (deleted)";
			}
			else {
				logger.warn("No difference found: {}", n);
			}
		}
		else {
			// For other change types every positive count is listed; for example added 2, changed
			// 1, deleted 0 gives "# <path> (2 additions, 1 change)".
			prefix = "# ";
			StringBuilder sb = new StringBuilder();
			appendCount(sb, n.getAddedCount(), "addition", "additions");
			appendCount(sb, n.getChangedCount(), "change", "changes");
			appendCount(sb, n.getDeletedCount(), "deletion", "deletions");
			// The parenthesis is closed only if appendCount opened one, so a record whose counts
			// are all zero gets no suffix.
			if (sb.length() > 0){
				sb.append(')');
			}
			postfix = sb.toString();
		}
		s.append(prefix, StyledString.DECORATIONS_STYLER);
		s.append(n.getPath());
		s.append(postfix, styles.getItalicStyler());
	}

	private static void appendCount(StringBuilder sb, int count, String singular, String plural) {
		// Counts of zero or less are omitted; the first count written opens with " (" and later
		// ones are joined with ", ".
		if (count <= 0){
			return;
		}
		if (sb.length() > 0){
			sb.append(", ");
		}
		else {
			sb.append(" (");
		}
		sb.append(String.format("%d %s", count, count == 1 ? singular : plural));
	}

	@Override
	public void init(ICommonContentExtensionSite aConfig) {
	}

	@Override
	public void restoreState(IMemento aMemento) {
	}

	@Override
	public void saveState(IMemento aMemento) {
	}

	public String getDescription(Object element) {
		if (element instanceof Commit){
			Commit commit = (Commit)element;
			StringBuilder sb = new StringBuilder(100);
			// The sequence number is printed without a hasSequenceNumber check. Non-empty fields
			// follow on the same line with no line break, each starting with two spaces, for
			// example "Rollback: 7  User: <user>".
			sb.append(String.format("Rollback: %d", commit.getSequenceNumber()));
			appendLine(sb, "  Date: %s", commit.getDateTime());
			appendLine(sb, "  User: %s", commit.getUserName());
			appendLine(sb, "  Comment: %s", commit.getComment());
			appendLine(sb, "  Notes: %s", commit.getNotes());
			return sb.toString();
		}
		return null;		
	}

	private static void appendLine(StringBuilder sb, String format, String value) {
		if (Strings.isNotEmpty(value)){
			sb.append(String.format(format, value));
		}
	}

}
