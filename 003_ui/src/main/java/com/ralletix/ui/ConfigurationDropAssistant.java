/*
 * Moves or copies outline nodes dragged inside the workbench into a configuration document.
 * validateDrop and handleDrop both read the dragged nodes from the shared LocalSelectionTransfer
 * selection and turn the drop target into a CommitAwarePart through asDragSource. validateDrop
 * asks that part to check the drop and may turn a move into a copy. handleDrop runs a
 * MoveOperation or CopyOperation with the core parts and a BEFORE, AFTER or OVERLAP location.
 * Results and failures are reported through PartOperation.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonDropAdapterAssistant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.MessageInfo;
import com.ralletix.core.Severity;

public class ConfigurationDropAssistant extends CommonDropAdapterAssistant {

    /**
     * Immutable list that selectedParts returns when the transfer holds no structured selection,
     * so callers must not add to its result.
     */
    private static final List<OutlineNode> EMPTY_PARTS = Collections.emptyList();

    private final static Logger logger = LoggerFactory.getLogger(ConfigurationDropAssistant.class);

    /**
     * Returns null when the transfer is not the local selection, when the target resolves to no
     * part, or when the operation is neither move nor copy. Otherwise it returns the operation's
     * status, or an ERROR status if any step throws.
     */
    @Override
    public IStatus handleDrop(final CommonDropAdapter aDropAdapter, final DropTargetEvent aDropTargetEvent, final Object aTarget) {
        PartOperation operation = null;
        IStatus stat = null;
        CommitAwarePart dragSource = null;
        try {
            dragSource = asDragSource(aTarget);
            final TransferData currentTransfer = aDropAdapter.getCurrentTransfer();
            final LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
            if (transfer.isSupportedType(currentTransfer) && (dragSource != null)) {

                final List<OutlineNode> selectedParts = selectedParts();
                final List<ConfigElement> parts = toCoreParts(selectedParts);
                final ConfigurationOption dropLocation = toDropLocation(aDropAdapter);

                // Only DND.DROP_MOVE and DND.DROP_COPY build an operation; with any other code
                // nothing runs and nothing is reported.
                if (aDropAdapter.getCurrentOperation() == DND.DROP_MOVE) {
                    operation = new MoveOperation(dragSource, parts, dropLocation);

                } else if (aDropAdapter.getCurrentOperation() == DND.DROP_COPY) {
                    operation = new CopyOperation(dragSource, parts, dropLocation);
                }
                if (operation != null) {
                    // The active part is read before execute runs, so the success report goes to
                    // the part that was active when the drop landed.
                    final IWorkbenchPage page = RalletixUi.getActiveWorkbenchPage();
                    final IWorkbenchPart activePart = page.getActivePart();
                    stat = operation.execute();
                    if (stat.isOK()) {
                        PartOperation.reportStatusToPart(activePart, null, null);

                    } else {
                        PartOperation.reportStatus(stat, null);
                    }
                }
            }
        } catch (final Exception e) {
            final String message = String.format("Error handling drop: %s", ExceptionFormatter.format(e));
            Marker marker = null;
            // The warning is tied to the router file only if the target was resolved before the
            // failure; otherwise it is logged without a marker.
            if (dragSource != null) {
                marker = MarkerUtil.fileMarker(dragSource.getRouterFile());
            }
            logger.warn(marker, message, e);
            stat = new Status(IStatus.ERROR, "com.ralletix.ui", message, e);
            PartOperation.reportStatus(stat, null);
        }
        return stat;
    }

    /**
     * Status stays null unless the local selection transfer is in use, the target resolves, the
     * selection is not empty and every node maps to exactly one EditInput. Whatever the outcome,
     * the status is reported and tree auto-expansion is switched off.
     */
    @Override
    public IStatus validateDrop(final Object aTarget, final int aOperation, final TransferData atransferData) {

        IStatus stat = null;
        Severity severity = null;
        // Starts as the requested operation and may become DND.DROP_COPY below; the change reaches
        // the adapter only if validation ends OK.
        int operation = aOperation;
        try {
            final CommitAwarePart dragSource = asDragSource(aTarget);
            final LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
            if (transfer.isSupportedType(atransferData) && (dragSource != null)) {

                final List<OutlineNode> selectedParts = selectedParts();
                final EditInput targetInput = EditInput.findEditInput(dragSource.getRouterFile());

                if (!selectedParts.isEmpty()) {
                    logSelection(selectedParts, aTarget);
                    final Set<EditInput> selectionInputs = collectEditInputs(selectedParts);
                    // Nodes that map to several edit inputs, or to none, give no status.
                    if (selectionInputs.size() == 1) {
                        final EditInput dragSourceInput = selectionInputs.iterator().next();
                        final ConfigurationOption dropLocation = toDropLocation(getCommonDropAdapter());
                        // A drag between different edit inputs becomes a copy; the test compares
                        // object references.
                        if (dragSourceInput != targetInput) {
                            operation = DND.DROP_COPY;
                        }
                        MessageInfo result = null;
                        if (operation == DND.DROP_MOVE) {
                            result = dragSource.validateDrop(toCoreParts(selectedParts), dropLocation);
                            getCommonDropAdapter().setSelectionFeedbackEnabled(false);
                            getCommonDropAdapter().setFeedbackEnabled(true);

                        } else if (operation == DND.DROP_COPY) {
                            // A copy is checked with validateDragOver, and drop feedback appears
                            // only if the target part reports itself draggable.
                            result = dragSource.validateDragOver(toCoreParts(selectedParts), dropLocation);
                            getCommonDropAdapter().setSelectionFeedbackEnabled(true);

                            getCommonDropAdapter().setFeedbackEnabled(dragSource.isDraggable());

                            if ((result != null) && result.getSeverity().isGood()) {
                                logger.debug("Drag/copy: {}", result.getShortMessage());
                            }
                        }

                        if (result != null) {
                            severity = result.getSeverity();
                            stat = PartOperation.statusFromResult(result);
                        }
                    }
                }
            }

        } catch (final Exception e) {
            final String message = String.format("Error validating drop: %s", ExceptionFormatter.format(e));
            logger.warn(message, e);
            stat = new Status(IStatus.ERROR, "com.ralletix.ui", message, e);
        }

        if (stat != null) {
            // Example: a DND.DROP_MOVE requested from another edit input becomes DND.DROP_COPY,
            // and if the copy validates OK the adapter is told to copy instead.
            if (stat.isOK() && (operation != aOperation)) {
                getCommonDropAdapter().overrideOperation(operation);
            }
        }

        // Also called when stat is null, with the result's severity, or null when there was no
        // result.
        PartOperation.reportStatus(stat, severity);

        final DropTargetEvent currentEvent = getCurrentEvent();
        // Clearing FEEDBACK_EXPAND and disabling expansion keeps tree nodes from expanding while
        // the user hovers over them.
        currentEvent.feedback &= ~DND.FEEDBACK_EXPAND;

        getCommonDropAdapter().setExpandEnabled(false);

        return stat;
    }

    /**
     * LOCATION_BEFORE maps to BEFORE and LOCATION_AFTER to AFTER; every other value, LOCATION_ON
     * included, gives OVERLAP.
     */
    private static ConfigurationOption toDropLocation(final CommonDropAdapter aDropAdapter) {
        ConfigurationOption dropLocation = ConfigurationOption.OVERLAP;

        final int currentLocation = aDropAdapter.getCurrentLocation();
        switch (currentLocation) {
        case CommonDropAdapter.LOCATION_BEFORE: {
            dropLocation = ConfigurationOption.BEFORE;
            break;
        }
        case CommonDropAdapter.LOCATION_AFTER: {
            dropLocation = ConfigurationOption.AFTER;
            break;
        }
        }

        return dropLocation;
    }

    /**
     * Writes the location as BEFORE, AFTER or ON, or as the raw integer for any other location
     * code.
     */
    private void logSelection(final List<OutlineNode> selectedParts, final Object aTarget) {
        final StringBuilder where = new StringBuilder(128);
        final int currentLocation = getCommonDropAdapter().getCurrentLocation();
        switch (currentLocation) {
        case CommonDropAdapter.LOCATION_BEFORE: {
            where.append("BEFORE");
            break;
        }
        case CommonDropAdapter.LOCATION_AFTER: {
            where.append("AFTER");
            break;
        }
        case CommonDropAdapter.LOCATION_ON: {
            where.append("ON");
            break;
        }
        default: {
            where.append(currentLocation);
        }
        }

        logger.info("Selected parts = {}, target = {}, location = {}", new Object[] {selectedParts, aTarget, where.toString()});
    }

    /**
     * Tries, in order, the target itself, its CommitAwarePart adapter, and then an IFile whose
     * EditInput supplies a document model wrapped in a new PartAdapter. Returns null when none
     * applies.
     */
    public static CommitAwarePart asDragSource(final Object target) {
        if (target instanceof CommitAwarePart) {
            return (CommitAwarePart)target;
        }
        IFile currentTarget = null;
        if (target instanceof IFile) {
            currentTarget = (IFile)target;
        }
        if (target instanceof IAdaptable) {
            final IAdaptable adaptable = (IAdaptable)target;
            final CommitAwarePart source = (CommitAwarePart)adaptable.getAdapter(CommitAwarePart.class);
            if (source != null) {
                return source;
            }
            // For an adaptable target this result replaces any IFile taken by the cast above, and
            // it may be null.
            currentTarget = (IFile)adaptable.getAdapter(IFile.class);
        }
        if (currentTarget != null) {
            final EditInput targetInput = EditInput.findEditInput(currentTarget);
            if (targetInput != null) {
                return new PartAdapter(targetInput.getDocumentModel());
            }
        }
        return null;
    }

    /**
     * Reads the selection that the drag source put into the LocalSelectionTransfer singleton, so
     * the result reflects the current drag and not any argument.
     */
    public static List<OutlineNode> selectedParts() {
        final LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
        final ISelection transferredSelection = transfer.getSelection();
        List<OutlineNode> selectedParts = EMPTY_PARTS;
        if (transferredSelection instanceof IStructuredSelection) {
            selectedParts = partsFromSelection((IStructuredSelection)transferredSelection);
        }
        return selectedParts;
    }

    /**
     * Keeps OutlineNode items in selection order and drops every other item; a selection with no
     * nodes gives an empty mutable list.
     */
    public static List<OutlineNode> partsFromSelection(final IStructuredSelection selection) {
        final List<OutlineNode> selectedParts = new ArrayList<OutlineNode>();
        for (Object item : selection) {
            if (item instanceof OutlineNode) {
                selectedParts.add((OutlineNode)item);
            }
        }
        return selectedParts;
    }

    /**
     * Returns the distinct edit inputs of the nodes' router files. A node whose lookup throws is
     * logged and skipped, and a null lookup adds nothing, so the set can be empty.
     */
    private static Set<EditInput> collectEditInputs(final Collection<OutlineNode> selectedParts) {
        final Set<EditInput> inputs = new HashSet<EditInput>();
        for (CommitAwarePart part : selectedParts) {
            try {
                final EditInput editInput = EditInput.findEditInput(part.getRouterFile());
                if (editInput != null) {
                    inputs.add(editInput);
                }
            } catch (Exception e) {
                final String message = String.format("Error validating drop edit inputs: %s", ExceptionFormatter.format(e));
                logger.warn(message, e);
            }
        }
        return inputs;
    }

    /**
     * Keeps order and length: three nodes give three core elements in the same order.
     */
    public static List<ConfigElement> toCoreParts(final List<OutlineNode> parts) {
        final List<ConfigElement> coreParts = new ArrayList<ConfigElement>();
        for (OutlineNode part : parts) {
            coreParts.add(part.getPart());
        }
        return coreParts;
    }

    public static List<ConfigElement> selectedCoreParts(final IStructuredSelection selection) {
        return toCoreParts(partsFromSelection(selection));
    }
}
