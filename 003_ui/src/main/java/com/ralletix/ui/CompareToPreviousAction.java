/*
 * Compares the compare context's current commit with the commit just before it. getPreviousCommit
 * steps one commit back from the context's commit, and both enablement and target lookup rely on
 * it. getCompareTarget turns that earlier commit into an edit input, using the router proxy found
 * for the context's router, and wraps it as a compare side. isEnabled has to gate the action
 * first, because target lookup throws when there is no previous commit or no router.
 */
package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.ui.IWorkbenchPage;

import com.ralletix.core.Commit;

public class CompareToPreviousAction extends AbstractCompareAction {

	/**
	 * Set as the action definition id so that key bindings for this command reach the action.
	 */
	public static final String COMMAND_ID = "com.ralletix.ui.actions.compare-to-previous";
	
	public CompareToPreviousAction(ResourceBundle bundle, String prefix, CompareSide side, IWorkbenchPage page) {
		super(bundle, prefix, side, page);
		setActionDefinitionId(COMMAND_ID);
		setId("compare-to-previous");
	}
	
	/**
	 * The returned side has a null first argument and carries only the resolved input. A missing
	 * previous commit or router raises IllegalStateException rather than returning null.
	 */
	@Override
	protected CompareSide getCompareTarget() {
		final Commit previous;
		if ((previous = getPreviousCommit()) == null) {
			throw new IllegalStateException ("CompareToPreviousAction.getTargetEditInput(): " +
					"no previous commit found - action should have been disabled");
		}
		final Router router;
		if ((router = getCompareContext().getRouter()) == null) {
			throw new IllegalStateException(
					String.format("Attempt to compare previous to edit input with no router: %s", getCompareContext()));
		}
		final EditRouterProxy routerProxy;
		
		final EditInput prevInput;
		
		prevInput = (routerProxy = EditRouterProxy.findRouterFor(router)).resolveInput(previous);
		return new CompareSide(null, prevInput);
	}

	private EditInput createCompareInput() {
		EditInput prevInput;
		
		final Commit previous;
		if ((previous = getPreviousCommit()) == null) {
			throw new IllegalStateException ("CompareToPreviousAction.getTargetEditInput(): " +
					"no previous commit found - action should have been disabled");
		}
		final Router router;
		if ((router = getCompareContext().getRouter()) == null) {
			throw new IllegalStateException(
					String.format("Attempt to compare previous to edit input with no router: %s", getCompareContext()));
		}
		final EditRouterProxy routerProxy;
		
		prevInput = (routerProxy = EditRouterProxy.findRouterFor(router)).resolveInput(previous);
		return prevInput;
	}

	@SuppressWarnings("unused")
	private Commit getCurrentCommit() {
		EditInput ctx;
		return ((ctx = getCompareContext()).getCommit());
	}
	
	/**
	 * Returns null both when the context has no commit and when that commit has no predecessor, so
	 * the first commit leaves the action disabled.
	 */
	private Commit getPreviousCommit () {
		final CompareToPreviousAction self = this;
		final Commit prev;
		
		return (prev = self.getCompareContext().getCommit()) != null ? prev.getPrevious() : null;
	}
	
	/**
	 * The previous-commit check runs before the base class check, and both must pass.
	 */
	@Override
	public boolean isEnabled() {
		final CompareToPreviousAction self = this;
		if (self.getPreviousCommit() != null && super.isEnabled()) {
			return true;
		}
		return false;
	}
}
