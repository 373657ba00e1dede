package com.ralletix.ui;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Menu;

/**
 * Fills the wrapped contribution item while the edit input flag is switched on,
 * and switches it off again afterwards.
 */
public class SuppressedContributionItem extends ContributionItemDelegate {

	public SuppressedContributionItem(IContributionItem item) {
		super(item);
	}

	@Override
	public void fill(Menu parent, int index) {
		EditInput.setAvailable(true);
		// The finally block switches the flag off even when filling throws, so it never stays on.
		try {
			getInnerItem().fill(parent, index);
		} finally {
			EditInput.setAvailable(false);
		}
	}

}
