package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.ConfigurationModel;

/**
 * Deletes the configuration parts of outline nodes, whole lines at a time, in the editor of their
 * configuration. The nodes are taken to belong to one configuration (one selection).
 */
public class DeleteOperation extends PartOperation {

	private final List<OutlineNode> parts;

	/**
	 * @param parts the nodes whose parts are deleted, at least one
	 */
	public DeleteOperation(List<OutlineNode> parts) {
		// The first node is the target; an empty list fails here with IndexOutOfBoundsException.
		super(parts.get(0));
		this.parts = parts;
	}

	/**
	 * Parts inside other deleted parts go with them. Nothing is selected afterwards.
	 */
	@Override
	protected ConfigurationAction edit(ConfigurationDocument document, ConfigurationModel model)
			throws ConfigurationException, BadLocationException {
		final List<ConfigElement> elements = new ArrayList<ConfigElement>(parts.size());
		for (OutlineNode node : parts) {
			// Every node is resolved before any text changes, so all of them resolve against the
			// same model.
			elements.add(node.resolve(model));
		}
		final List<IRegion> regions = new ArrayList<IRegion>(elements.size());
		for (ConfigElement element : elements) {
			// A part with any ancestor in the list is skipped, because deleting the ancestor's
			// region removes it.
			if (!isInside(element, elements)) {
				regions.add(document.regionOf(element));
			}
		}
		// From last to first, so the offsets of the regions still to delete stay valid.
		Collections.sort(regions, new Comparator<IRegion>() {
			@Override
			public int compare(IRegion first, IRegion second) {
				// The reversed arguments sort by descending offset.
				return Integer.compare(second.getOffset(), first.getOffset());
			}
		});
		for (IRegion region : regions) {
			final int start = document.getLineOffset(document.getLineOfOffset(region.getOffset()));
			// This is the line holding the position just past the region; for example, offset 10
			// and length 5 give the line of offset 15.
			final int lastLine = document.getLineOfOffset(region.getOffset() + region.getLength());
			// On the last line there is no next line offset, so the deletion runs to the end of
			// the document.
			final int end = lastLine + 1 < document.getNumberOfLines()
					? document.getLineOffset(lastLine + 1) : document.getLength();
			document.replace(start, end - start, ""); //$NON-NLS-1$
		}
		return null;
	}

	private static boolean isInside(ConfigElement element, List<ConfigElement> elements) {
		for (ConfigElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
			if (elements.contains(parent)) {
				return true;
			}
		}
		return false;
	}
}
