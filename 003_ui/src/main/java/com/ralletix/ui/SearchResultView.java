/*
 * Extends the base results page with score-based sorting and a toggle that shows or hides scores
 * in both the tree and table label providers. The constructor installs a ScoreComparator as the
 * current comparator and builds both actions, and fillToolbar places them. The score flag is saved
 * in the page settings; restoreState only loads it into the field, and it reaches the label
 * providers when createControl or a toggle calls applyShowScores.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;

/**
 * Search result view adds scoring capabilities to the base implementation
 */
public class SearchResultView extends AbstractResultsPage {
	private static final String SHOW_SCORES_KEY = 
			"com.ralletix.search.parts.showScores";
	private static final String GROUP_SHOW = "com.ralletix.show";
	private final ViewerComparator comparator;
	private SortAction sortByScoreAction;
	private ToggleScoresAction toggleScoresAction;
	private boolean showScores;
	
	public SearchResultView() {
		comparator = new ScoreComparator(this); 
		// The comparator is set before createActions so the sort action can be bound to this same
		// instance.
		this.setCurrentComparator(comparator);
		createActions();
	}

	@Override
	protected void createActions() {
		super.createActions();
		sortByScoreAction = new SortAction("Sort by Score", this, 
				comparator);
		sortByScoreAction.setImageDescriptor(
				RalletixUi.getDefault().getImageRegistry()
				.getDescriptor("SCORES_SORT"));
		toggleScoresAction = new ToggleScoresAction("Toggle scores", this);
		toggleScoresAction.setImageDescriptor(RalletixUi.getDefault().
                getImageRegistry().getDescriptor(
                		"SCORES"));
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		applyShowScores(showScores);
	}
	
	/**
	 * Flips the flag and stores it so that a later restoreState brings it back.
	 */
	final void toggleShowScores() {
		applyShowScores(!showScores);
		this.getSettings().put(SHOW_SCORES_KEY, showScores);
	}
	
	/**
	 * Needs the viewer and toggleScoresAction to exist already; refresh redraws every label with
	 * or without scores.
	 */
	private void applyShowScores(boolean applyShow) {
		showScores = applyShow;
		getTreeLabelProvider().setShowScore(showScores);
		getTableLabelProvider().setShowScore(showScores);
		this.getViewer().refresh();
		updateToggleCheck();
	}
	
	private void updateToggleCheck() {
		toggleScoresAction.setChecked(showScores);
	}

	@Override
	protected void fillToolbar(IToolBarManager manager) {
		super.fillToolbar(manager);
		manager.appendToGroup("group.viewerSetup",
	               new Separator(GROUP_SHOW));
		manager.appendToGroup(GROUP_SHOW, toggleScoresAction);
		// Inserts the score sort just before the item with this id, so it sits beside the other
		// sort actions.
		manager.insertBefore("com.ralletix.sorting.part", 
				sortByScoreAction);
	}
	
	@Override
	protected void updateCheckedState() {
		super.updateCheckedState();
        // layout 2 is the hierarchical layout
        boolean hierarchical = this.getLayout() == 2;
		// The score sort shows as checked only in a non-hierarchical layout while this comparator
		// is the current one.
		sortByScoreAction.setChecked(!hierarchical && this.getCurrentComparator() == comparator);
	}
	
	@Override
	public void restoreState(IMemento memento) {
		super.restoreState(memento);
		// The stored sorting value is matched against the comparator's simple class name,
		// "ScoreComparator".
		String sorting = getSettings().get("com.ralletix.search.parts.sorting");
		if (comparator.getClass().getSimpleName().equals(sorting))
			this.setCurrentComparator(comparator);
		// When the key is absent, the current value of showScores is kept.
		if (getSettings().get(SHOW_SCORES_KEY) != null) {
			showScores = getSettings().getBoolean(SHOW_SCORES_KEY);
		}
	}

	@Override
	protected String getHelpContextId() {
		return "com.ralletix.ui.part_search_view";
	}
}
