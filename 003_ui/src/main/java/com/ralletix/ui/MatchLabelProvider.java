/*
 * Builds the styled label for SearchMatch elements in a flat list: the container name, the part
 * label in bold, then the file's display name or path, a hit count when there are several match
 * points, and an optional score. Elements that are not matches get empty text. Images are looked
 * up in the plugin image registry by the part's image id.
 */
package com.ralletix.ui;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.LogLevel;
import com.ralletix.core.ScoredMatch;
import com.ralletix.core.SearchMatch;
import com.ralletix.core.Strings;

public class MatchLabelProvider extends BaseLabelProvider
	implements IStyledLabelProvider, ILabelProvider {

	private static final Logger logger = LoggerFactory.getLogger(MatchLabelProvider.class);

	private final TextStyles styler = new TextStyles();

	private boolean showScore = true;

	public StyledString getStyledText(Object element) {
		StyledString styledString = new StyledString();

		if (element instanceof SearchMatch) {

			SearchMatch match = (SearchMatch) element;
			ConfigElement node = match.getPart();

			// The container name is added only when the part has a non-root container, so
			// top-level parts show just their own label.
			if (node.getContainer() != null
				&& !node.getContainer().isRoot()) {
				styledString.append(node.getContainer().getName());
				styledString.append(' ');
			}
			styledString.append(node.getLabel(), styler.getBoldStyler());

			styledString.append(" - ");

			// Prefer the display name of the workspace file, if it is a router file
			File file = match.getFile();
			IFile localFile = RouterFileUtils.getWorkspaceFile(file);
			String lbl = null;
			try {
				if (RouterManager.isRouterFile(localFile)) {
					lbl = RouterFileUtils.getFileDisplayName(localFile);
				}
			} catch (CoreException e) {
				RalletixUi.log(logger, LogLevel.WARN, e);
			}
			// When the file is not a router file, or the lookup threw, the plain file path is
			// shown instead.
			if (lbl != null) {
				styledString.append(lbl, styler.getCounterStyler());
			} else {
				styledString.append(file.getPath());
			}

			// A single match point adds nothing; with three points, for example, " 3 hits" is
			// appended in the counter style.
			if (match.getMatchPoints().size() > 1) {
				styledString.append(' ');
				styledString.append(String.format("%d hits",
					match.getMatchPoints().size()),
					StyledString.COUNTER_STYLER);
			}

			// The score is printed with one decimal place in a field at least three characters
			// wide, so a score of 2.5 shows as "(2.5)".
			if (showScore && match instanceof ScoredMatch) {
				styledString.append(' ');
				styledString.append(String.format("(%3.1f)",
					((ScoredMatch) match).getScore()),
					StyledString.DECORATIONS_STYLER);
			}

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
		if (element instanceof SearchMatch) {
			SearchMatch match = (SearchMatch) element;
			String key = match.getPart().getImageId();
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
