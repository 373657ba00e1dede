/*
 * Stand-in for Eclipse's help UI (org.eclipse.help.ui), whose org.eclipse.help.base needs Lucene
 * bundles that no registry here serves. The workbench's help system (org.eclipse.ui.helpSupport)
 * shows each context through it in a small window: its title, its description and its related
 * topics. No help pages are installed, so a help page (href) is only named.
 */
package com.ralletix.helpui;

import org.eclipse.help.IContext;
import org.eclipse.help.IContext2;
import org.eclipse.help.IHelpResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.AbstractHelpUI;

public class ContextHelpUI extends AbstractHelpUI {

	private static final String TITLE = "Help"; //$NON-NLS-1$

	/** The window shown last, or null. */
	private Shell window;

	@Override
	public void displayHelp() {
		// Shows a small window saying that no help contents are installed, where Eclipse's help UI
		// opens its help window on the table of contents.
		show(TITLE, "No help contents are installed.", null, -1, -1); //$NON-NLS-1$
	}

	@Override
	public void displayContext(IContext context, int x, int y) {
		String title = context instanceof IContext2 ? ((IContext2) context).getTitle() : null;
		show(title == null || title.isEmpty() ? TITLE : title, context.getText(), context.getRelatedTopics(), x, y);
	}

	@Override
	public void displayHelpResource(String href) {
		// Only names the page in a small window, where Eclipse's help UI opens the page in its
		// help browser.
		show(TITLE, "Help page " + href + "\n(no help pages are installed)", null, -1, -1); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean isContextHelpDisplayed() {
		boolean[] shown = new boolean[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> shown[0] = window != null && !window.isDisposed());
		return shown[0];
	}

	private void show(String title, String text, IHelpResource[] topics, int x, int y) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(() -> {
			if (window != null && !window.isDisposed()) {
				window.dispose();
			}
			Shell parent = display.getActiveShell();
			Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE)
					: new Shell(display, SWT.DIALOG_TRIM | SWT.RESIZE);
			shell.setText(title);
			shell.setLayout(new GridLayout(1, false));
			Label description = new Label(shell, SWT.WRAP);
			description.setText(text == null ? "" : text); //$NON-NLS-1$
			GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
			data.widthHint = 360;
			description.setLayoutData(data);
			if (topics != null && topics.length > 0) {
				new Label(shell, SWT.NONE).setText("Related topics:"); //$NON-NLS-1$
				for (IHelpResource topic : topics) {
					Link link = new Link(shell, SWT.NONE);
					link.setText("<a>" + topic.getLabel() + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
					link.addListener(SWT.Selection, e -> displayHelpResource(topic.getHref()));
				}
			}
			Button close = new Button(shell, SWT.PUSH);
			close.setText("Close"); //$NON-NLS-1$
			close.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			close.addListener(SWT.Selection, e -> shell.dispose());
			shell.setDefaultButton(close);
			shell.pack();
			Rectangle screen = display.getPrimaryMonitor().getClientArea();
			Point size = shell.getSize();
			Point at = x < 0 || y < 0 ? display.getCursorLocation() : new Point(x, y);
			shell.setLocation(Math.max(screen.x, Math.min(at.x, screen.x + screen.width - size.x)),
					Math.max(screen.y, Math.min(at.y, screen.y + screen.height - size.y)));
			window = shell;
			shell.open();
		});
	}
}
