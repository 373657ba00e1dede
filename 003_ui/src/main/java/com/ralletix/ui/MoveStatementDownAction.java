package com.ralletix.ui;

import java.util.List;
import java.util.ResourceBundle;

import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurationOption;

/**
 * Moves the selected statements of a {@link ConfigurationEditor} below the statement after them.
 * The statements must have the same parent; at the bottom nothing moves.
 */
public class MoveStatementDownAction extends MoveStatementUpAction {

	/**
	 * @param bundle the bundle of the action's label, tooltip and description
	 * @param prefix the key prefix of the action in the bundle
	 * @param editor the editor
	 */
	public MoveStatementDownAction(ResourceBundle bundle, String prefix, ConfigurationEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * @return the statement the selection goes after, or null at the bottom
	 */
	@Override
	protected ConfigSection pickAnchor(List<ConfigSection> statements, int from, int to) {
		// The statement just after the last one selected. With indices 2 to 4 of six statements
		// the anchor is index 5; with five statements there is none and nothing moves.
		return to + 1 < statements.size() ? statements.get(to + 1) : null;
	}

	/**
	 * @return after the anchor
	 */
	@Override
	protected ConfigurationOption getInsertPosition() {
		return ConfigurationOption.AFTER;
	}
}
