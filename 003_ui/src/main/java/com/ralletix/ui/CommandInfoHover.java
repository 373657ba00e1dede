/*
 * Shows a read-only hover popup with the styled details of a Commit and, when a compare action can
 * be built for it, a "Compare to previous" link under the text. setInput keeps the value only when
 * it is a Commit, so hasContents and createInformationArea see null for anything else and build
 * nothing. getCompareAction builds a new action from the commit's router on each call. It runs
 * once to decide whether the link is shown, and again in runCompare after the popup has been
 * disposed. createPresenter makes a focus-taking copy of the popup that shares the same workbench
 * site.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;

import com.ralletix.core.Commit;

public class CommandInfoHover extends AbstractInformationPopup {

	private final static CommitLabelProvider styler = new CommitLabelProvider();

	private final IWorkbenchPartSite site;
	private Commit input;
	private StyledText styledText;

	/**
	 * @param parent Shell
	 * @param site IWorkbenchPartSite
	 */
	public CommandInfoHover(Shell parent, boolean takeFocusOnOpen, IWorkbenchPartSite site) {
		super(parent, takeFocusOnOpen);
		// The site is required because getCompareAction hands it to createPartAdapter, so a
		// missing site fails here at construction instead of on first hover.
		if (site == null) throw new NullPointerException(getClass().getSimpleName() + ": missing site"); //$NON-NLS-1$
		this.site = site;
		// create() comes last so the site field is already set when the popup is built.
		this.create();
	}

	@Override
	public void setInput(Object input) {
		// Anything that is not a Commit, including null, clears the stored input, but the raw
		// object is still passed on to the superclass.
		if (input instanceof Commit) {
			this.input = (Commit) input;
		} else {
			this.input = null;
		}
		super.setInput(input);
	}

	@Override
	public boolean hasContents() {
		if (input == null) {
			return false;
		}
		return true;
	}

	@Override
	protected Composite createInformationArea(Composite parent) {
		Composite composite = null;

		// With no Commit the method returns null rather than an empty composite.
		if (input != null) {
			composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(1, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.verticalSpacing = 2;
			composite.setLayout(layout);

			styledText = new StyledText(composite, SWT.MULTI | SWT.READ_ONLY);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			styledText.setLayoutData(gridData);

			StyledString string = styler.getStyledDetails(input);
			// If the label provider gives no styled details, the text stays empty, but the compare
			// link can still be added below it.
			if (string != null) {
				styledText.setText(string.getString());
				styledText.setStyleRanges(string.getStyleRanges());
			}

			// Compare action
			Action compareAction = getCompareAction();
			// The link is offered only when an action exists and is enabled; its CompareRunnable
			// calls back into runCompare, which builds a new action instead of reusing this one.
			if (compareAction != null && compareAction.isEnabled()) {
				Composite linkComposite = new Composite(composite, SWT.NONE);
				linkComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
				GridLayout linkLayout = new GridLayout(3, false);
				linkLayout.verticalSpacing = 2;
				linkComposite.setLayout(linkLayout);

				Runnable runnable = new CompareRunnable(this);
				addLinkRow(linkComposite, null, "Compare to previous", null, runnable); //$NON-NLS-1$
			}
		}

		return composite;
	}

	/**
	 * Hide this, and then run the Compare Action.
	 */
	protected void runCompare() {
		// The popup is disposed before the action runs, so it is gone when the compare opens; the
		// action is looked up again afterwards.
		dispose();
		Action compareAction = getCompareAction();
		if (compareAction != null) compareAction.run();
	}

	/**
	 * @return Action
	 */
	private Action getCompareAction() {
		Action compareAction = null;

		if (input != null) {

			// Find the router
			Router router = RouterFileUtils.loadRouter(input.getOwner().getDevice());
			// The router proxy resolves the commit into the previous EditInput, which becomes the
			// single compare side with a null first argument.
			EditRouterProxy editRouterProxy = EditRouterProxy.findRouterFor(router);
			EditInput previous = editRouterProxy.resolveInput(input);
			CompareSide[] compareSides = new CompareSide[1];
			compareSides[0] = new CompareSide(null, previous);

			ContributionSet contributionSet = editRouterProxy.createPartAdapter(site);
			if (contributionSet != null) {
				contributionSet.addContributions(compareSides);
				compareAction = contributionSet.getSecondaryAction();
				// The secondary action is taken out before the contribution set is disposed and is
				// still returned and used after that.
				contributionSet.dispose();
			}
		}

		return compareAction;
	}

	@Override
	protected void clearContents() {
		// Only the widget reference is dropped here; clearing the rest is left to the superclass.
		styledText = null;
		super.clearContents();
	}

	@Override
	protected AbstractInformationPopup createPresenter(Shell anchor) {
		CommandInfoHover presenter = new CommandInfoHover(anchor, true, this.site);
		return presenter;
	}
}
