package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.dnd.IDragAndDropService;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.LogLevel;
import com.ralletix.core.MessageInfo;

/**
 * Lets configuration parts (dragged from the outline or the navigator) be dropped onto the text of a
 * {@link ConfigurationEditor}: they are copied, or moved, onto the element under the pointer, as a
 * paste onto that element would. The listener registers itself with the editor's drag and drop
 * service, merged with the text drop of the editor.
 */
class EditorDropTargetListener extends DropTargetAdapter {

	private final ConfigurationEditor editor;

	/**
	 * @param editor the editor whose text takes the drops
	 */
	EditorDropTargetListener(ConfigurationEditor editor) {
		this.editor = editor;
		// The drop target is merged with the editor's text drop, so that drop keeps working. This
		// listener takes only local selection transfers, as a move or a copy.
		final IDragAndDropService service = (IDragAndDropService) editor.getSite().getService(IDragAndDropService.class);
		service.addMergedDropTarget(editor.getActiveTextViewer().getTextWidget(), DND.DROP_MOVE | DND.DROP_COPY,
			new Transfer[] { LocalSelectionTransfer.getTransfer() }, this);
	}

	@Override
	public void dragOver(DropTargetEvent event) {
		final List<ConfigElement> parts = draggedParts(event);
		final PartAdapter target = targetOf(event);
		// Drags of other data, or over no element, are left to the editor's own text drop, with
		// which this target is merged.
		if (parts == null || target == null) {
			return;
		}
		final MessageInfo result = target.validateDragOver(parts, ConfigurationOption.OVERLAP);
		// An invalid target shows "no drop" under the pointer. A valid one keeps the detail the
		// platform chose.
		if (!result.getSeverity().isGood()) {
			event.detail = DND.DROP_NONE;
		}
	}

	@Override
	public void drop(DropTargetEvent event) {
		final List<ConfigElement> parts = draggedParts(event);
		final PartAdapter target = targetOf(event);
		if (parts == null || target == null) {
			return;
		}
		PartOperation operation = null;
		// Only a move or a copy makes an operation. Any other detail drops nothing.
		if (event.detail == DND.DROP_MOVE) {
			operation = new MoveOperation(target, parts, ConfigurationOption.OVERLAP);
		}
		else if (event.detail == DND.DROP_COPY) {
			operation = new CopyOperation(target, parts, ConfigurationOption.OVERLAP);
		}
		if (operation != null) {
			try {
				final IStatus status = operation.execute();
				// A failed status is shown on the editor. An exception is logged at error level,
				// and the logged status is shown instead.
				if (!status.isOK()) {
					PartOperation.reportStatusToPart(editor, status, null);
				}
			}
			catch (Exception e) {
				PartOperation.reportStatusToPart(editor, RalletixUi.log(editor.logger, LogLevel.ERROR, e), null);
			}
		}
	}

	/**
	 * @param event a drag event
	 * @return the configuration parts dragged, or null when the drag holds none
	 */
	private static List<ConfigElement> draggedParts(DropTargetEvent event) {
		if (!LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType)) {
			return null;
		}
		final ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
		if (!(selection instanceof IStructuredSelection) || selection.isEmpty()) {
			return null;
		}
		final List<ConfigElement> parts = ConfigurationDropAssistant.selectedCoreParts((IStructuredSelection) selection);
		// An empty list counts as no drag, so callers check for null only.
		return parts.isEmpty() ? null : parts;
	}

	/**
	 * @param event a drag event
	 * @return the element under the pointer, or null when there is none
	 */
	private PartAdapter targetOf(DropTargetEvent event) {
		final ConfigurationDocument document = editor.getConfigurationDocument();
		final TextViewer viewer = editor.getActiveTextViewer();
		if (document == null || viewer == null) {
			return null;
		}
		final StyledText text = viewer.getTextWidget();
		// The event's point is in display coordinates. It is turned into the text widget's
		// coordinates first, and a point over no character gives -1.
		final int widgetOffset = text.getOffsetAtPoint(text.toControl(new Point(event.x, event.y)));
		if (widgetOffset < 0) {
			return null;
		}
		// With folding, widget and document offsets differ. A widget offset with no document
		// offset gives -1, which means no target.
		final int offset = ((ITextViewerExtension5) viewer).widgetOffset2ModelOffset(widgetOffset);
		final ConfigElement element = offset < 0 ? null : document.findElementAt(offset);
		return element == null ? null : new PartAdapter(element);
	}
}
