package com.ralletix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the children an outline shows: those holding (themselves or below them) a validation
 * result of one of the given actions.
 */
public class ActionListProvider extends ConfigurationTreeModel {

	private final List<ActionType> actions;

	/**
	 * @param actions the actions whose results are shown
	 */
	public ActionListProvider(List<ActionType> actions) {
		// Copied so that later changes to the caller's list do not change what the outline shows.
		this.actions = new ArrayList<>(actions);
	}

	@Override
	public List<ConfigElement> getChildren(ConfigElement parent) {
		List<ConfigElement> result = new ArrayList<>();
		for (ConfigElement child : parent.getChildren()) {
			if (holdsResult(child)) {
				result.add(child);
			}
		}
		return result;
	}

	private boolean holdsResult(ConfigElement element) {
		// A child is kept as soon as one element of its flattened subtree holds a result of a
		// listed action.
		for (ConfigElement inner : element.flatten()) {
			if (inner.getMessage() instanceof ValidationResult && actions.contains(((ValidationResult)inner.getMessage()).getActionType())) {
				return true;
			}
		}
		return false;
	}
}
