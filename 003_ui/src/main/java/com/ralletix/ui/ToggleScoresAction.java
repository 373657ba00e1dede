package com.ralletix.ui;

import org.eclipse.jface.action.Action;

/**
 * Toggles display of scores in a ralletix search results view.
 */
public class ToggleScoresAction extends Action {
	private final SearchResultView resultPage;
	
	/**
	 * Constructor
	 * @param label the action label
	 * @param resultPage the search result view to operate on
	 */
	public ToggleScoresAction(String label, SearchResultView resultPage) {
		super(label);
		this.setToolTipText(label);
		if (resultPage == null)
			throw new NullPointerException(getClass().getSimpleName() 
					+ ": missing resultPage");
		this.resultPage = resultPage;
	}

	@Override
	public void run() {
		resultPage.toggleShowScores();
	}

}
