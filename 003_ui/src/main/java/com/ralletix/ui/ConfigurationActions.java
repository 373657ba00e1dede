package com.ralletix.ui;

import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

import com.ralletix.core.RouterRegistry;
import com.ralletix.core.Strings;

/**
 * Defines common configuration operations for use in an editor
 * window context or menus.
 */
public abstract class ConfigurationActions implements ContributionSet {
	/** Empty actions */
	private static final CompareSide[] EMPTY_ACTIONS = new CompareSide[0];

	static ResourceBundle bundle =
			ResourceBundle.getBundle("com.ralletix.ui.actions.actions");
	private final IWorkbenchPartSite site;
	private final Set<IHandlerActivation> activations = new HashSet<IHandlerActivation>(10);
	/** content sources, initially empty */
	private CompareSide[] actions;
	/** flag for context initialization */
	private boolean initialized;

	/**
	 * Constructor.
	 */
	protected ConfigurationActions(IWorkbenchPartSite site) {
		this.actions = EMPTY_ACTIONS;
		this.initialized = false;
		if (site == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing site");
		}
		this.site = site;
	}

	/**
	 * Returns the current set of content which makes up the source of the comparisons.
	 *
	 * @return the content
	 */
	public CompareSide[] getActions() {
		return actions;
	}

	/**
	 * Specify the sources of content which are the subject of this comparison.
	 *
	 * @param actions possibly empty array of sources
	 */
	@Override
	public void addContributions(final CompareSide... actions) {
		// Stores the array as given; the create methods only build single-source actions when it
		// has one element, and the pair action when it has two.
		this.actions = actions;
	}

	/**
	 * Called by an owner of this object to obtain an action which is most likely to be expected
	 * by a user for the provided content. If an action is not known or cannot be provided, the default
	 * implementation returns <code>null</code>
	 *
	 * @return an initialized action or <code>null</code>
	 */
	@Override
	public Action getPrimaryAction() {
		// case 1: return the compare to pinned action, if available.
		Action pinnedAction = createPinnedAction();
		if (pinnedAction != null) {
			return pinnedAction;
		}

		// case 2: return the first enabled compare action, otherwise null
		for (Action action : getActionList()) {
			if (action != null && action.isEnabled()) {
				return action;
			}
		}
		return null;
	}

	/**
	 * Called by an owner of this object to obtain content which would enable the caller
	 * to add their representation to a specific context.
	 *
	 * @param additions
	 *            the list of additions
	 */
	@Override
	public void addContributionItems(final List<IContributionItem> additions) {
		for (Action action : getActionList()) {
			if (action != null) {
				additions.add(new ActionContributionItem(action));
			}
		}

		additions.add(new Separator());
		// The compare-to-each-other pair is offered only for exactly two sources.
		if (getActions().length == 2) {
			ComparePointContent pair =
					new ComparePointContent(
							bundle, "Configuration.CompareToEachOther.", getActions()[0], getActions()[1], getPage());
			additions.add(new ActionContributionItem(pair));
		}

		if (getActions().length == 1) {
			CompareToPinnedAction pinAction = createPinnedAction();
			if (pinAction != null) {
				additions.add(new ActionContributionItem(pinAction));
			}
			PinForCompareAction pinComparison = createPinCompareAction();
			if (pinComparison != null) {
				additions.add(new ActionContributionItem(pinComparison));
			}
		}
	}

	/**
	 * Registers the actions which have a definition id as global action handlers
	 * of the given action bars and activates a handler for each of them.
	 *
	 * @param actionBars
	 *            the action bars
	 */
	@Override
	public void fillActionBars(final IActionBars actionBars) {
		// Release previously activated handlers.
		releaseHandlers();

		final List<ComparePointAction> actions = collectActions();

		final IHandlerService handlerService =
			(IHandlerService) site.getService(IHandlerService.class);

		for (final Action action : actions) {
			if (action != null
					&& Strings.isNotEmpty(action.getActionDefinitionId())) {
				actionBars.setGlobalActionHandler(action.getActionDefinitionId(), action);
				// Without a handler service the actions are still registered as global handlers
				// but not activated, and are not tracked for release.
				if (handlerService != null) {
					final IHandlerActivation activation =
							handlerService.activateHandler(action.getActionDefinitionId(),
									new ActionHandler(action));
					activations.add(activation);
				}
			}
		}
	}

	@Override
	public void setContext(final RalletixEditor context) {
		initialized = true;
		addContributions(new CompareSide(context.getConfigurationDocumentProvider(), context.getEditInput()));
		// initialize actions which are relevant to compare operations
		final List<ComparePointAction> actions = collectActions();
		for (final ComparePointAction action : actions) {
			// Only actions with a definition id are wrapped and registered with the editor, under
			// the action's id.
			if (action != null && Strings.isNotEmpty(action.getActionDefinitionId())) {
				final CompareTextAction textAction =
						new CompareTextAction(action, action.getPrefix(), context);
				// register the action with the editor
				context.setAction(action.getId(), textAction);
			}
		}
	}

	/**
	 * Returns the flag which indicates that a context is available.
	 * The context is not available until a context has been set.
	 *
	 * @return <code>true</code> when ready to use.
	 */
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Returns the set of content related actions. Sub-classes should take all
	 * dependencies into account when constructing the list.
	 * 
	 * @return the list of actions, always initialized
	 */
	protected abstract List<ComparePointAction> getActionList();

	/**
	 * Collect the actions associated with this instance: the
	 * {@link #getActionList() supplied actions} followed by the pin compare
	 * and compare to pinned actions.
	 * 
	 * @return the list of actions, may contain <code>null</code> entries
	 */
	private List<ComparePointAction> collectActions() {
		// The pin actions are added to the list returned by getActionList and may be null.
		final List<ComparePointAction> actionList = getActionList();
		actionList.add(createPinCompareAction());
		actionList.add(createPinnedAction());
		return actionList;
	}

	@Override
	public Action getSecondaryAction() {
		return createPreviousAction();
	}

	/**
	 * Initializes a {@link CompareToPreviousAction compare to previous action} according to
	 * the supplied content sources. This action is only created when there is a single
	 * source whose input is the current/local one.
	 *
	 * @return actions created, <code>null</code> when conditions dont exist
	 */
	protected CompareToPreviousAction createPreviousAction() {
		// Only offered for a single source whose input is local.
		if (getActions().length == 1
				&& (getActions()[0].getEditInput().isLocal())) {
			return new CompareToPreviousAction(bundle, "Configuration.CompareToPrevious.", getActions()[0], getPage());
		}
		return null;
	}

	/**
	 * Creates a {@link ComparePointContent pair comparison action} comparing
	 * the edit input to a copy of it using the router registry of its session.
	 *
	 * @return action was configured or <code>null</code>
	 */
	protected ComparePointContent createLocalEditAction() {
		if ((getActions().length == 1)) {
			final EditInput activeDoc = getActions()[0].getEditInput();
			RouterRegistry editedRegistry = null;
			// Without a session or registry no action is created.
			if (activeDoc.getSession() != null) {
				editedRegistry = activeDoc.getSession().getRouterRegistry();
			}
			if (editedRegistry != null) {
				final EditInput content = getActions()[0].getEditInput().copyWithRegistry(editedRegistry);
				final ComparePointContent comparison =
						new ComparePointContent(
								bundle, "Configuration.CompareToLocalEdit.", getActions()[0],
								new CompareSide(null,  content), getPage());
				comparison.setId("compare-to-local-edit");
				return comparison;
			}
		}
		return null;
	}

	/**
	 * Creates an action which compares the associated {@link #getActions() content}
	 * with its commit history.
	 *
	 * @return action was configured or <code>null</code> when it is not visible
	 */
	protected CompareToCommitHistoryAction createHistoryAction() {
		if (getActions().length == 1) {
			CompareToCommitHistoryAction action =
					new CompareToCommitHistoryAction(
							bundle, "Configuration.CompareToCommitHistory.", getActions()[0], getPage());
			// The history action is returned only when it reports itself visible.
			if (action.isVisible()) {
				return action;
			}
		}
		return null;
	}

	/**
	 * Creates a {@link PinForCompareAction} action for pinning the source
	 * supplied to this object. The pinned content is then used when
	 * comparing this content to other configurations.
	 *
	 * @return the pin source action, <code>null</code> unless there is
	 *         exactly one source
	 */
	protected PinForCompareAction createPinCompareAction() {
		if ((getActions().length == 1)) {
			return new PinForCompareAction(bundle, "Configuration.PinCompare.", getActions()[0]);
		}
		return null;
	}

	/**
	 * Creates an action which compares the pinned input with the current input.
	 *
	 * @return the compare action or <code>null</code> when conditions don't apply
	 */
	protected CompareToPinnedAction createPinnedAction() {
		final CompareSide comparisonPoint = PinForCompareAction.getPinned();
		// created when a point is pinned or a context has been set
		if (comparisonPoint != null || isInitialized()) {
			return new CompareToPinnedAction(bundle, "Configuration.CompareToPinned.", getActions()[0], getPage());
		}
		return null;
	}

	/**
	 * Returns the page for this object. The page is used to parent any dialogs
	 * spawned from an action and for firing operations related to the actions.
	 *
	 * @return the page
	 */
	protected IWorkbenchPage getPage() {
		return site.getPage();
	}

	/**
	 * Release all the handlers activated by this object.
	 */
	private void releaseHandlers() {
		final IHandlerService handlerService =
				(IHandlerService) site.getService(IHandlerService.class);

		if (handlerService != null) {
			// The activation set is emptied only when a handler service is available.
			handlerService.deactivateHandlers(activations);
			activations.clear();
		}
	}

	/**
	 * Release any resources associated with these definitions.
	 */
	@Override
	public void dispose() {
		releaseHandlers();
	}
}
