/*
 * A row showing one router, or an error text in its place, made of an image label and a read-only
 * name field whose font marks temporary and error entries. The jump host dialog makes one part for
 * the jump host and one per path step. createContents must run before display, which fills the
 * widgets and passes the shown router to a selection provider; that provider is bound to navigator
 * actions when the Project Explorer view is found. Each part owns its container and its own
 * TextStyles, and dispose frees both.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.eclipse.ui.services.IDisposable;

/**
 * Shows the name of a router, or an error text when the router can't be
 * resolved.
 * 
 */
class RouterPart implements IDisposable {
	JumpHostDialog dialog;
	Router router;
	final String partName;
	Composite container;
	Label imageLabel;
	Text nameText;
	final TextStyles resources;
	ObjectStructuredViewer viewerProvider;

	RouterPart(JumpHostDialog dialog, String name) {
		this.dialog = dialog;
		this.resources = new TextStyles();
		if (name == null) {
			throw new NullPointerException(getClass().getSimpleName()
					+ ": missing partName");
		}
		this.partName = name;
	}

	Composite createContents(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		container.setLayout(new RowLayout());

		imageLabel = new Label(container, SWT.NONE);
		imageLabel.setText("  "); // An empty image will shrink the control
		
		nameText = new Text(container, SWT.SINGLE | SWT.READ_ONLY);
		nameText.setFont(resources.getBoldFont());

		TextSelectionHandler.attach(nameText);
		
		HelpUtil.setHelpAndKey(nameText, dialog.getHelpContextId(), partName);
		
		// The Project Explorer may not be open in the active page; if viewPart is null, the
		// viewer's actions are not bound.
		IViewPart viewPart = RalletixUi.getActiveWorkbenchPage().findView("org.eclipse.ui.navigator.ProjectExplorer");
		// Created even without the Project Explorer; a plain Object takes the router's place when
		// none is set, which holds here unless display ran earlier.
		viewerProvider = new ObjectStructuredViewer(nameText, router != null ? router : new Object());
		if (viewPart == null) {
			return container;
		}
		ViewCommonSite viewSite = new ViewCommonSite(viewPart.getViewSite());
		// Wraps the Project Explorer's view site with the parent's shell and makes the viewer
		// provider its selection provider, which the binding below uses.
		ICommonViewerWorkbenchSite wbSite = new DelegatingCommonSite(viewSite, new SameShellProvider(parent));
		wbSite.setSelectionProvider(viewerProvider);

        ToolBarManager toolBarManager = new ToolBarManager();

        CommitSubActionBars subActionBars = new CommitSubActionBars(wbSite, toolBarManager);

        NavigatorViewerBinding binding = new NavigatorViewerBinding(viewerProvider, SaveRoutersWizard.CLASS_NAME, wbSite, subActionBars);
        binding.bindViewer(viewerProvider);

		return container;
	}

	Router getRouter() {
		return router;
	}

	void setRouter(Router router) {
		display(router != null ? new RouterEntry(router) : null);
	}

	/**
	 * A null entry clears the router, image and text, and the font and tooltip keep their last
	 * values. An error entry leaves router null, so getRouter returns null for it.
	 */
	final void display(RouterEntry routerEntry) {
		if (routerEntry != null) {
			router = routerEntry.getRouter();
			
			Image image = RalletixUi.getDefault().getImageRegistry().get(routerEntry.getImageKey());
			imageLabel.setImage(image);
			nameText.setText(routerEntry.getName());
			nameText.setFont(routerEntry.pickFont(resources));
			nameText.setToolTipText(routerEntry.getToolTipText());
		} else {
			router = null;
			imageLabel.setImage(null);
			nameText.setText("");
		}

		container.layout();
		
		if (viewerProvider != null) {
			viewerProvider.setObject(router != null ? router : new Object());
		}
	}

	@Override
	public void dispose() {
		container.dispose();
		resources.dispose();
	}
}
