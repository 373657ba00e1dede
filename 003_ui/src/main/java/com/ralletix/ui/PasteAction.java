/*
 * Pastes configuration elements from the workspace clipboard into one selected tree node.
 * updateSelection enables the action only for exactly one selected element that
 * ConfigurationDropAssistant turns into a CommitAwarePart, and stores that part as the paste
 * target. run reads a LocalSelectionTransfer selection from the clipboard, validates it against
 * the target with the OVERLAP option, and copies it when the result is good; non-OK outcomes and
 * exceptions are reported through PartOperation.reportStatus.
 */
package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.BaseSelectionListenerAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.LogLevel;
import com.ralletix.core.MessageInfo;

/**
 * Paste a workspace clipboard to a configuration part tree.
 */
public class PasteAction
  extends BaseSelectionListenerAction {

  private static final Logger logger = LoggerFactory.getLogger(PasteAction.class.getName());
  private final Shell shell;
  private CommitAwarePart target;


  public PasteAction(final Shell shell) {
    super("&Paste");

    if (shell == null)
      throw new NullPointerException(getClass().getSimpleName() + ": missing shell");

    this.shell = shell;
  }


  @Override
  protected boolean updateSelection(IStructuredSelection selection) {
    if (!super.updateSelection(selection))
      return false;

    // A multi-selection has no single target, so exactly one element is required.
    if (selection.size() != 1)
      return false;

    try {
      Object o = selection.iterator().next();
      target = ConfigurationDropAssistant.asDragSource(o);
    } catch (Exception e) {
      RalletixUi.log(logger, LogLevel.ERROR, e);
    }
    if (target == null)
      return false;

    return true;
  }


  @Override
  public void run() {
    PartOperation.reportStatus(null, null);

    try {
      // The clipboard holds native resources, so it is disposed in the finally block whatever the
      // paste outcome.
      Clipboard clipboard = new Clipboard(shell.getDisplay());
      try {
        IStructuredSelection selection = (IStructuredSelection)
            clipboard.getContents(LocalSelectionTransfer.getTransfer());
        if (selection != null && !selection.isEmpty()) {
          List<ConfigElement> subject = ConfigurationDropAssistant.selectedCoreParts(selection);

          // OVERLAP is passed to both the validation and the copy, so the copy runs under the same
          // option that was checked.
          MessageInfo result = target.validateDragOver(subject, ConfigurationOption.OVERLAP);
          IStatus status;
          if (result.getSeverity().isGood()) {
            CopyOperation  copyOperation;
            copyOperation = new CopyOperation(target, subject, ConfigurationOption.OVERLAP);
            status = copyOperation.execute();
          } else
            status = PartOperation.statusFromResult(result);
          // Only non-OK statuses are reported; a successful copy is silent.
          if (!status.isOK())
            PartOperation.reportStatus(status, null);
        } else
          logger.debug("No LocalSelectionTransfer data found to paste");
      } finally {
        clipboard.dispose();
      }
    } catch (Exception e) {
      // Any exception, including a ClassCastException when the clipboard contents are not a
      // structured selection, is logged as an error and reported.
      IStatus status = RalletixUi.log(logger, LogLevel.ERROR, e);
      PartOperation.reportStatus(status, null);
    }
  }
}
