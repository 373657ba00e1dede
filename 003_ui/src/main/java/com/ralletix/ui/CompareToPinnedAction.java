/*
 * Offers a compare action whose target is whatever side PinForCompareAction currently holds as
 * pinned, leaving the comparison itself to AbstractCompareAction.
 */
package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.ui.IWorkbenchPage;

public class CompareToPinnedAction extends AbstractCompareAction {

	public static final String COMMAND_ID = "com.ralletix.ui.actions.compare-to-pinned";

	public CompareToPinnedAction(ResourceBundle bundle, String prefix, CompareSide s, IWorkbenchPage page) {
		super(bundle, prefix, s, page);
		setActionDefinitionId(COMMAND_ID);
		setId("compare-to-pinned");

		String text;
		// The label is fixed when the action is built, while getCompareTarget reads the pinned
		// side at each call, so the two can differ if the pin changes later.
		CompareSide pinned = PinForCompareAction.getPinned();
		if (pinned != null) {
			text = String.format("Compare &to pinned: %s", pinned.getDescription());
		} else {
			text = "Compare &to pinned";
		}
		setText(text);
	}

	/**
	 * Returns null when nothing is pinned, the same case the constructor's plain label handles.
	 */
	@Override
	protected CompareSide getCompareTarget() {
		return PinForCompareAction.getPinned();
	}

	// the side this action would normally compare against becomes the source
	@Override
	protected CompareSide getCompareSource() {
		return super.getCompareSource();
	}

}
