/*
 * Compare viewer pane inside a Splitter that can be minimized to its title bar, restored,
 * maximized or closed from its toolbar. The constructor builds the actions, places them in the
 * windowing and last groups, and attaches a resize listener that picks which buttons show.
 * Minimize and restore rewrite the splitter weights: this pane gets title-bar height or its
 * remembered share, and the difference is spread over the panes that are not minimized.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.CompareViewerPane;
import org.eclipse.compare.Splitter;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Sash;

@SuppressWarnings("restriction")
public abstract class ShrinkingViewerPane extends CompareViewerPane {

	public static final String MAIN_GROUP = "main";
	public static final String WINDOWING_GROUP = "windowing";
	public static final String LAST_GROUP = "last";
	private MinimizeViewerAction minimizeAction;
	ActionContributionItem minimizeItem;
	private RestoreViewerAction restoreAction;
	ActionContributionItem restoreItem;
	private MaximizeViewerAction maximizeAction;
	ActionContributionItem maximizeItem;
	private CloseViewerAction closeAction;
	IToolBarManager toolBarManager;
	/**
	 * Set by setMinimized and cleared by ViewerResizeListener when the pane grows taller than its
	 * title bar.
	 */
	boolean minimized = false;
	/** size of the restored pane relative to the average pane weight */
	private float restoredRatio = 1;
	
	protected Splitter getSplitter() {
		return (Splitter) this.getParent();
	}
	
	protected void createActions() {
		this.minimizeAction = new MinimizeViewerAction(this);
		this.restoreAction = new RestoreViewerAction(this);
		this.maximizeAction = new MaximizeViewerAction(this);
		this.closeAction = new CloseViewerAction(this);
	}

	protected void addActions(IToolBarManager tbm) {
		tbm.add(new Separator(MAIN_GROUP));
		tbm.add(new Separator(WINDOWING_GROUP));
		tbm.add(new Separator(LAST_GROUP));
		
		this.minimizeItem = new ActionContributionItem(this.minimizeAction);
		tbm.appendToGroup(WINDOWING_GROUP, this.minimizeItem);
		this.restoreItem = new ActionContributionItem(this.restoreAction);
		tbm.appendToGroup(WINDOWING_GROUP, this.restoreItem);
		this.maximizeItem = new ActionContributionItem(this.maximizeAction);
		tbm.appendToGroup(WINDOWING_GROUP, this.maximizeItem);
		tbm.appendToGroup(LAST_GROUP, this.closeAction);
	}
	
	protected ShrinkingViewerPane(Splitter parent, int style) {
		super(parent, style);
		// createActions must run before addActions, which wraps the actions into the items that
		// the resize listener toggles.
		this.toolBarManager = CompareViewerPane.getToolBarManager(this);
		createActions();
		addActions(this.toolBarManager);
		this.toolBarManager.update(true);
		addControlListener(new ViewerResizeListener(this));
		FocusOnClickListener foc = new FocusOnClickListener(this);
		this.addMouseListener(foc);
		this.getTopLeft().addMouseListener(foc);
	}
	
	public boolean isMinimized() {
		return minimized;
	}
	
	/**
	 * Rewrites the splitter weights. Every non-Sash child must be a ShrinkingViewerPane, one per
	 * weight, or IllegalStateException is thrown.
	 */
	protected void setMinimized(boolean minimize) {
		this.minimized = minimize;
		int[] weights = this.getSplitter().getWeights();
		int sum = 0;
		for (int w : weights)
			sum+= w;
		// Converts title-bar pixels to weight units: weights summing to 1000, a 400-pixel splitter
		// and a 20-pixel title bar give 1000*20/400 = 50.
		int minHeight = sum * getTitleBarHeight() / this.getSplitter().getSize().y;
		ShrinkingViewerPane thisPane = this;
		Control[] children = getSplitter().getChildren();
		List<ShrinkingViewerPane> panes = new ArrayList<>(children.length / 2 + 1);
		for (Control c: children)
			if (c instanceof Sash)
				continue;
			else if (c instanceof ShrinkingViewerPane)
				panes.add((ShrinkingViewerPane) c);
			else
				throw new IllegalStateException(String.format("Expecting ShrinkingViewerPane in parent Spliter, found: %s", c));
		if (weights.length != panes.size())
			throw new IllegalStateException(String.format("Expecting %d panes in Splitter, found %d: %s", weights.length, panes.size(), panes));
		final int thisPaneIndex = panes.indexOf(thisPane);
		if (thisPaneIndex < 0)
			throw new IllegalStateException(String.format("Control not found in parent Splitter %s", this.getTitle()));
			
		final int thisPaneWeight = weights[thisPaneIndex];
		int newWeight;
		// Minimizing remembers this pane's share relative to an even split: weight 300 of 1000
		// over 2 panes gives 0.6. Restoring then sets 1000/2*0.6 = 300.
		if (minimize) {
			newWeight = minHeight;
			// update restored ratio
			this.restoredRatio = (float)thisPaneWeight / sum * weights.length;
		} else {
			newWeight =  (int) (sum / weights.length * this.restoredRatio);
		}
		
		weights[thisPaneIndex] = newWeight;
		final int weightDiff = newWeight - thisPaneWeight;
		// panes that are not minimized share the weight difference
		List<ShrinkingViewerPane> eclipsedPanes = new ArrayList<>(panes.size());
		for (int i=0; i<weights.length; i++) {
			if (i == thisPaneIndex)
				continue;
			ShrinkingViewerPane more = panes.get(i);
			// Other minimized panes are pinned to title height instead of taking a share.
			if (more.isMinimized())
				weights[i] = minHeight;
			else
				eclipsedPanes.add(more);
		}
		for (ShrinkingViewerPane enclosed: eclipsedPanes) {
			// Each remaining pane gets an equal part of the negated change: shrinking from 300 to
			// 50 adds 250 to a single other pane. Integer division drops any remainder, and with
			// no such pane the loop never runs.
			int pane = (-weightDiff / eclipsedPanes.size());
			weights[panes.indexOf(enclosed)]+= pane;
		}
		this.getSplitter().setWeights(weights);
		this.getSplitter().layout(true);
	}
	
	/**
	 * If a control is maximized, clearing it is all a pane that is not minimized needs; otherwise
	 * setMinimized(false) gives the pane its remembered share.
	 */
	public void restore() {
		boolean needToClearMaximized = this.getSplitter().getMaximizedControl() != null;
		if (needToClearMaximized) {
			this.getSplitter().setMaximizedControl(null);
			if(!this.isMinimized())
				return;
		}
		
		setMinimized(false);
	}
	
	final int getTitleBarHeight() {
		return getTopCenter().getSize().y;
	}
	
	private List<ShrinkingViewerPane> getPanes() {
		Control[] children = getSplitter().getChildren();
		List<ShrinkingViewerPane> panes = new ArrayList<>(children.length / 2 + 1);
		for (Control c: children)
			if (c instanceof Sash)
				continue;
			else if (c instanceof ShrinkingViewerPane)
				panes.add((ShrinkingViewerPane) c);
			else
				throw new IllegalStateException(String.format("Expecting ShrinkingViewerPane in parent Spliter, found: %s", c));
		return panes;
	}
	
	protected String getTitle() {
		return ((CLabel)this.getTopLeft()).getText();
	}

	/**
	 * Grabs the splitter before dispose, since a disposed SWT widget can no longer report its
	 * parent, then lays the splitter out again only if children remain.
	 */
	protected void close() {
		Splitter s = this.getSplitter();
		this.dispose();
		if (s.getChildren().length > 0)
			s.layout(true);
	}
}
