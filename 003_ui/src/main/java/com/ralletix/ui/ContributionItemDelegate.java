/*
 * Wraps another contribution item and forwards every IContributionItem call to it unchanged.
 * Subclasses can override only the calls they need to change, while the wrapped item keeps its own
 * state and widgets. The wrapped item is fixed at construction and exposed to subclasses through
 * getInnerItem.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

public class ContributionItemDelegate implements IContributionItem {
	private final IContributionItem innerItem;
	/**
	 * The constructor is protected, so only subclasses and package classes create delegates. A
	 * null inner item is not checked here; it fails on the first forwarded call.
	 */
	protected ContributionItemDelegate (IContributionItem inner) {
		this.innerItem = inner;
	}
	
	protected IContributionItem getInnerItem () {
		return innerItem;
	}
	
	/**
	 * Disposal is passed through, so disposing the delegate also disposes the wrapped item.
	 */
	@Override
	public void dispose() {
		innerItem.dispose();
	}

	@Override
	public void fill(Composite parent) {
		innerItem.fill(parent);
	}

	@Override
	public void fill(Menu parent, int index) {
		innerItem.fill(parent, index);
	}

	@Override
	public void fill(ToolBar parent, int index) {
		innerItem.fill(parent, index);
	}

	@Override
	public void fill(CoolBar parent, int index) {
		innerItem.fill(parent, index);
	}

	@Override
	public String getId() {
		return innerItem.getId();
	}

	@Override
	public boolean isEnabled() {
		return innerItem.isEnabled();
	}

	@Override
	public boolean isDirty() {
		return innerItem.isDirty();
	}

	@Override
	public boolean isDynamic() {
		return innerItem.isDynamic();
	}

	@Override
	public boolean isGroupMarker() {
		return innerItem.isGroupMarker();
	}

	@Override
	public boolean isSeparator() {
		return innerItem.isSeparator();
	}

	@Override
	public boolean isVisible() {
		return innerItem.isVisible();
	}

	@Override
	public void saveWidgetState() {
		innerItem.saveWidgetState();
	}

	@Override
	public void setParent(IContributionManager parent) {
		innerItem.setParent(parent);
	}

	@Override
	public void setVisible(boolean visible) {
		innerItem.setVisible(visible);
	}

	@Override
	public void update() {
		innerItem.update();
	}

	@Override
	public void update(String id) {
		innerItem.update(id);
	}
}
