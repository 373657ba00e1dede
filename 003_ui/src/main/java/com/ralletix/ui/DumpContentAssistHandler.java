/*
 * Command handler that finds a router and an element within it, then schedules a user-visible
 * background job that dumps content assist for them. It tries three sources in order: a selected
 * outline node under a router, the caret in an active Ralletix editor, and a selected router whose
 * edit input is open. A miss in the first or third source shows a popup message and leaves router
 * null, so no job runs. Any exception is logged and shown through the JFace status handler.
 */
package com.ralletix.ui;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.util.Policy;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.LogLevel;

public class DumpContentAssistHandler extends AbstractHandler implements
		IHandler {
	private static final Logger logger = LoggerFactory.getLogger(DumpContentAssistHandler.class);
	
	public Object execute(ExecutionEvent event) {
        final NotificationPopup popup;
        final ISelection isel;
		final ITextSelection sel;
		final OutlineNode node;
        IDocument document;
        ConfigurationDocument departsDoc;
        final RalletixEditor editor;
        final IWorkbenchPart activePart;
        Router router;
        EditInput input;
        OffsetPosition location;
        int offset;
        ConfigElement part;
        
		popup = new NotificationPopup("Content assist dump");
		
		// Initialised before the try so the catch block can name the router even if lookup fails
		// partway through.
		router = null;
		part = null;
        try {
        	if ((node = SelectionAdapters.getAdaptedSelection(
        				OutlineNode.class, event)) !=  null) {
	        	// A node outside any router only produces a message; router stays null and no job
	        	// is scheduled.
	        	if (RouterManager.isRouterFile(node.getRouterFile())) {
	        		router = RouterManager.getOrDiscoverInstance().getRouterForFile(node.getRouterFile());
	        		part = node.getPart();
	        	} else {
	        		popup.showMessage(
	        				String.format("%s: is not under a router", node.describe()));
	        	}
        	} else {
	        	activePart = HandlerUtil.getActivePart(event);
	        	// The editor's own selection: the workbench's is not updated as the caret moves.
	        	isel = activePart instanceof RalletixEditor ? ((RalletixEditor)activePart).getSelectionProvider().getSelection()
	        			: HandlerUtil.getCurrentSelection (event);
	        	// Caret-based lookup needs both a text selection and a Ralletix editor as the
	        	// active part. Anything else falls through to the router-selection branch.
	        	if (isel instanceof ITextSelection && 
	        			activePart instanceof RalletixEditor) {
	        		sel = (ITextSelection)isel;
	        		// If the editor's document is not a ConfigurationDocument, router stays null
	        		// and nothing runs, and no message is shown.
	        		if ((document = (editor=(RalletixEditor)activePart).getConfigurationDocumentProvider().getDocument(
	        				editor.getEditInput())) instanceof ConfigurationDocument) {
	        			departsDoc = (ConfigurationDocument)document;
	        			router = editor.getRouter();
	        			offset = sel.getOffset();
	        			// The caret offset is wrapped as a position in the configuration document
	        			// so the document model can look up the ConfigElement reference at that
	        			// point.
	        			location = new OffsetPosition(departsDoc, offset);
	        			part = departsDoc.getDocumentModel().createReference(location,
	        					ConfigElement.class,
	        					false).getElement();
	        		}
	        	} else if ((router = SelectionAdapters.getAdaptedSelection(
	        			Router.class, event)) != null) {
	        		if ((input = EditInput.findEditInput(
	        				router.getRouterFile())) != null) {
	        			// For a selected router, the whole document model serves as the element.
	        			part = input.getDocumentModel();
	        		} else {
	        			popup.showMessage("Router isn't open");
	        			// Router is reset so that a router without an open edit input does not
	        			// start a job.
	        			router = null;
	        		}
	        	} else {
	        		popup.showMessage("No part/router to test selected");
	        	}
        	}
        	if (router != null) {
	        	ContentAssistDumpJob job = new ContentAssistDumpJob(router, part);
	            // setUser(true) marks the job as user-initiated, so the platform shows its
	            // progress to the user.
	            job.setUser(true);
	            job.schedule();
        	}
        } catch (Exception e) {
        	final String name = router != null ? router.getName() : "<unknown>";
        	final IStatus status = RalletixUi.log(logger, LogLevel.ERROR,
        			String.format("Failed to dump content assist for %s", name), e);
        	Policy.getStatusHandler().show(status, "Dump content assist");
        }
        // Always returns null, which is the value AbstractHandler reserves for execute results.
        return null;
	}
}
