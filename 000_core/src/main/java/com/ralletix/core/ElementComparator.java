package com.ralletix.core;

import java.util.Comparator;
import java.util.List;

/**
 * Orders configuration elements as they stand in their texts: by the resource of their model, then
 * by their path, an ancestor before its descendants and siblings by their location.
 */
public class ElementComparator implements Comparator<ConfigElement> {

	@Override
	public int compare(ConfigElement first, ConfigElement second) {
		if (first == second) {
			return 0;
		}
		String firstResource = resourceOf(first);
		String secondResource = resourceOf(second);
		int result = firstResource.compareTo(secondResource);
		if (result != 0) {
			return result;
		}
		List<ConfigElement> firstPath = first.getPath();
		List<ConfigElement> secondPath = second.getPath();
		// Paths are walked from the root down, and the first ancestor that differs decides.
		for (int i = 0; i < Math.min(firstPath.size(), secondPath.size()); i++) {
			ConfigElement a = firstPath.get(i);
			ConfigElement b = secondPath.get(i);
			if (a != b) {
				result = a.compareWith(b).sign();
				// When compareWith gives no order, the edit paths break the tie.
				return result != 0 ? result : a.getEditPath().compareTo(b.getEditPath());
			}
		}
		// One path is a prefix of the other, so the shorter path, the ancestor, sorts first.
		return Integer.compare(firstPath.size(), secondPath.size());
	}

	private static String resourceOf(ConfigElement element) {
		ConfigurationModel model = element.getDocumentModel();
		// Elements without a model or resource path sort as the empty string, before all others.
		return model == null || model.getResourcePath() == null ? "" : model.getResourcePath(); //$NON-NLS-1$
	}
}
