/*
 * Hover provider for commit history items that shows details in a CommandInfoHover.
 * refreshForRouter finds an open editor on the router's resource file and, if one is active,
 * switches to a sticky hover bound to that editor's active text viewer. With no router or no
 * matching editor it changes nothing.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.IInformationControl;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;

import com.ralletix.core.CommitLog;
import com.ralletix.core.RouterInfo;

public class CommitHoverProvider extends HoverInformationProvider {
	
	public CommitHoverProvider(IWorkbenchPartSite site){
		super(site);
	}

	@Override
	public IInformationControl createInformationControl(Shell parent) {
		return new CommandInfoHover(parent, false, getSite());
	}
	
	public void refreshForRouter(CommitLog router) {
		if (router == null){
			return;
		}
		RouterInfo device = router.getDevice();
		RalletixEditor activeEditor = ConfigEditorRegistry.getInstance().findActiveEditor(RouterFileUtils.getResourceFile(device));
		if (activeEditor != null){
			useStickyHover(activeEditor.getActiveTextViewer());
		}
	}

}
