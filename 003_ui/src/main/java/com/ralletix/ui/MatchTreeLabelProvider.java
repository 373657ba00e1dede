/*
 * Builds styled labels for the match tree, with one branch each for MatchNode entries,
 * FileMatchNode entries and any other element, which shows its toString(). A node holding a match
 * shows hit counts and an optional score, and a node without one shows how many matches lie
 * beneath it. File entries show the router file's display name, or else its relative path,
 * followed by a match count. Images come from the file icon for adapters that have a router file,
 * or from the image registry through a CommitAwarePart adapter.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;
import com.ralletix.core.ScoredMatch;
import com.ralletix.core.SearchMatch;
import com.ralletix.core.Strings;

public class MatchTreeLabelProvider extends BaseLabelProvider
	implements IStyledLabelProvider, ILabelProvider {

	private static final Logger logger = LoggerFactory.getLogger(MatchTreeLabelProvider.class);

	private final TextStyles styler = new TextStyles();

	private boolean showScore = true;

	public StyledString getStyledText(Object element) {
		StyledString styledString = new StyledString();

		if (element instanceof MatchNode) {

			MatchNode node = (MatchNode) element;
			styledString.append(node.getLabel());
			SearchMatch match = node.getMatch();
			if (null != match) {
				int nHits = match.getMatchPoints().size();
				// The hit suffix appears for several points, or for a single point when the node
				// also has children; one point and two children, for example, gives " - 1 hit".
				if (nHits > 1 || node.getChildCount() > 0) {
					styledString.append(" - ");
					String sHits;
					if (nHits > 1) {
						sHits = String.format("%d hits",
							nHits);
					} else {
						sHits = "1 hit";
					}
					styledString.append(sHits, styler.getQualifierStyler());
				}
				if (showScore && match instanceof ScoredMatch) {
					styledString.append(' ');
					styledString.append(String.format("(%3.1f)",
						((ScoredMatch) match).getScore()),
						StyledString.DECORATIONS_STYLER);
				}

			} else {
				// A node without a match of its own uses the count of matches beneath it, and the
				// suffix appears only when that count is above one, as in " - 4 matches".
				int nMatches = node.getMatchCount();
				if (nMatches > 1 || node.getChildCount() > 0) {
					if (nMatches > 1) {
						styledString.append(" - ");
						styledString.append(String.format("%d matches",
							nMatches),
							StyledString.COUNTER_STYLER);
					}
				}
			}

		} else if (element instanceof FileMatchNode) {

			FileMatchNode node = (FileMatchNode) element;

			IFile localFile = node.getRouterFile();
			String lbl = null;
			try {
				if (RouterManager.isRouterFile(localFile)) {
					lbl = RouterFileUtils.getFileDisplayName(localFile);
				}
			} catch (CoreException e) {
				RalletixUi.log(logger, LogLevel.WARN, e);
			}
			if (lbl != null) {
				styledString.append(lbl, styler.getBoldStyler());
			} else {
				styledString.append(
					ResourceUtil.toRelativeFile(localFile).getPath());
			}

			styledString.append(" - ");

			int nHits = node.getMatchCount();
			// A count of 5 reads "5 matches"; any count of one or less reads "1 match".
			String sHits = nHits > 1 ? String.format("%d matches", nHits) : "1 match";
			styledString.append(sHits, StyledString.COUNTER_STYLER);

		} else if (element != null) {
			styledString.append(element.toString());
		}

		return styledString;
	}

	@Override
	public String getText(Object element) {
		return getStyledText(element).getString();
	}

	@Override
	public Image getImage(Object element) {
		Image image = null;
		PartAdapter wrapper;
		CommitAwarePart adapter;
		// Adapters with a router file use that file's icon. Other elements, such as MatchNode, are
		// adapted to CommitAwarePart so their image id can be looked up.
		if (element instanceof PartAdapter && null != (wrapper = (PartAdapter) element).getRouterFile()) {
			image = RouterFileUtils.getFileImage(wrapper.getRouterFile());
		} else if (null != (adapter = Adapters.getAdapter(element, CommitAwarePart.class))) {
			String key = adapter.getImageId();
			if (Strings.isNotEmpty(key)) {
				image = RalletixUi.getDefault().getImageRegistry().get(key);
			}
		}
		return image;
	}

	public void setShowScore(boolean showScore) {
		this.showScore = showScore;
	}

	@Override
	public void dispose() {
		styler.dispose();
		super.dispose();
	}

}
