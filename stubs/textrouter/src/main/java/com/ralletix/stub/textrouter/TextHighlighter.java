/*
 * Stand-in for a device plug-in's syntax highlighter: comments in their colour, sections' own lines
 * in the keyword colour, the rest as the project's highlighter paints it.
 */
package com.ralletix.stub.textrouter;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationRange;
import com.ralletix.core.LocationFactory;
import com.ralletix.ui.ConfigurationDocument;
import com.ralletix.ui.SyntaxHighlighter;

/**
 * Paints comments in the comment colour and sections' own lines in the keyword colour.
 */
class TextHighlighter extends SyntaxHighlighter {

	@Override
	protected void highlightItem(TextPresentation presentation, ConfigurationDocument configurationDocument,
			ConfigElement item, ConfigurationAction coloring) {
		if (item instanceof ConfigSection && ((ConfigSection) item).getKind() == ConfigSection.Kind.COMMENT) {
			applyStyleRange(presentation, configurationDocument, item, commentColor, null, SWT.NORMAL);
			return;
		}
		if (item instanceof ConfigSection && ((ConfigSection) item).getKind() == ConfigSection.Kind.SECTION) {
			// Its own line only: the project's highlighter paints its children's lines below.
			IRegion line = configurationDocument.regionOf(new ConfigurationRange(item.getStart(), new LocationFactory(
					item.getStart().getLine(), item.getStart().getColumn() + item.getCommandText().length())));
			presentation.replaceStyleRange(new StyleRange(line.getOffset(), line.getLength(), keywordColor, null, SWT.NORMAL));
		}
		super.highlightItem(presentation, configurationDocument, item, coloring);
	}
}
