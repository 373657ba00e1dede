/*
 * Opens router configuration editors for selected elements that adapt to CommitAwarePart.
 * updateSelection sets enablement and the label. It switches to open mode when a selected part
 * already has an active editor or is not a router file; otherwise it enables the action when the
 * type proxy of any part has an editor id. Labels come from the given parser's name and
 * description, or default configure text when no parser is given. run opens an editor for each
 * part whose type proxy has an editor id, and it logs failures instead of throwing.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.BaseSelectionListenerAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ConfigurationParser;
import com.ralletix.core.LogLevel;

public class ConfigureRouterAction extends BaseSelectionListenerAction {
	private final static String CONFIGURE = "&Configure";
	private final static String OPEN = "&Open";
	
	private static final Logger logger = LoggerFactory.getLogger(ConfigureRouterAction.class.getName());
	
	private final IWorkbenchPage page;
	private final ConfigurationParser router;
	/**
	 * Written by updateSelection; true when the last scan chose open mode.
	 */
	private boolean open = false;
	
	public ConfigureRouterAction(IWorkbenchPage page, ConfigurationParser router) {
		super(CONFIGURE);
		if (page == null) {
			throw new NullPointerException (this.getClass().getSimpleName()+": missing page");
		}
		this.page = page;
		this.router = router;
		// Labels are set at construction so the action has text before any selection arrives.
		updateLabels();
	}
	
	private void updateLabels () {
		if (router != null) {
			setText(router.getName());
			setToolTipText(router.getDescription());
		} else {
			setText(CONFIGURE);
			setToolTipText("Configure router using the default configuration mode");
		}
	}
	
	@Override
	public void run () {
		try {
			List<CommitAwarePart> selected;
			CommitAwarePart part;
			logger.info("ConfigureRouterAction.run()");
			// Parts whose proxy has no editor id are skipped without any message.
			for (Iterator<CommitAwarePart> it = (selected=getRouterSelections(getStructuredSelection())).iterator(); it.hasNext(); ) {
				final EditRouterProxy proxy;
				final boolean hasEditor;
				if ((hasEditor = (proxy = EditRouterProxy.findRouterForType((part=it.next()).getPath(), null)).hasEditorId())) {
					EditRouterProxy.openEditorFor(part, router, page, null);
				}
			}
		} catch (Exception e) {
			// An exception stops processing of the remaining parts and is logged at error level.
			RalletixUi.log(logger, LogLevel.ERROR, e);
		}
	}
	
	/**
	 * Whether this action will simply open (and possibly bring into focus and existing editor
	 * for the selection.
	 */
	final boolean isOpen () {
		return open;
	}

	@Override
	protected boolean updateSelection(IStructuredSelection selection) { 
		List<CommitAwarePart> selected;
		CommitAwarePart part;
		// Reset on every call so that an earlier selection does not leave the action in open mode.
		open = false;
		boolean enabled = false;
		for (Iterator<CommitAwarePart> it = (selected=getRouterSelections(getStructuredSelection())).iterator(); it.hasNext(); ) {
			// Don't require router discovery if there is already an open editor
			boolean isRalletix = false;
			// The first part with an active editor ends the scan: open mode wins and the remaining
			// parts are not checked.
			if (ConfigEditorRegistry.getInstance().findActiveEditor((part=it.next()).getRouterFile()) != null) {
				open = true;
				enabled = true;
				break;
			} else {
				if (part.getRouterFile() != null) {
					try {
						// If this throws CoreException, the warning is logged and the part counts
						// as not a router file, which selects open mode.
						isRalletix = RouterManager.isRouterFile(part.getRouterFile());
					} catch(CoreException e) {
						RalletixUi.log(logger, LogLevel.WARN, e);
					}
				}
				if (!isRalletix) {
					open = true;
					enabled = true;
				} else {
					final EditRouterProxy proxy;
					// The |= keeps enabled true once any router part has an editor id. For
					// example, parts [no editor id, editor id] leave enabled true.
					enabled |= (proxy = EditRouterProxy.findRouterForType(part.getPath(), null)).hasEditorId();
				}
			}
		}
		if (open) {
			setText(OPEN);
			setToolTipText("Re-open the router configuration");
		} else {
			updateLabels();
		}
		// The labels are already updated at this point; enablement needs both this scan and the
		// base class check.
		if (enabled && super.updateSelection(selection)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Elements that do not adapt are dropped, so the list can be shorter than the selection. An
	 * empty list leaves the action disabled.
	 */
	@SuppressWarnings("unchecked")
	private static List<CommitAwarePart> getRouterSelections(IStructuredSelection selection) {
		List<CommitAwarePart> selected;
		
		Object[] objects;
		
		CommitAwarePart adapter;
		
		selected = new ArrayList<CommitAwarePart>((objects=selection.toArray()).length);
		for (int i = 0; i < objects.length; ++i) {
			if ((adapter = Adapters.getAdapter(objects[i], CommitAwarePart.class)) != null) {
				selected.add(adapter);
			}
		}
		return selected;
	}
}
