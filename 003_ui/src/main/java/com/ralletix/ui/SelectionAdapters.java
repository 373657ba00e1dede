package com.ralletix.ui;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Adapts the current selection of an {@link ExecutionEvent}.
 *
 * @see Adapters
 */
public class SelectionAdapters {
  
  private SelectionAdapters() {}
  
  /**
   * Adapts the <b>first element</b> of the event's
   * {@link HandlerUtil#getCurrentSelection(ExecutionEvent) current selection},
   * if a {@link IStructuredSelection}, to the requested type.  If the first
   * element is not of that type but is {@link IAdaptable}, the adapter
   * request is forwarded to it.
   * @param type adapter type to request
   * @param event the currently executing command
   * @return An instance of the requested class, if available; <CODE>null</CODE>,
   *    otherwise.
   */
  @SuppressWarnings("unchecked")
  public static <T> T getAdaptedSelection(Class<T> type, ExecutionEvent event) {
    ISelection aSelection = HandlerUtil.getCurrentSelection(event);
    Object firstSelection = null;
    if (aSelection instanceof IStructuredSelection)
      firstSelection = ((IStructuredSelection)aSelection).getFirstElement();

    Object selection = null;
    // A direct type match wins over adaptation. A null or non-structured selection leaves
    // firstSelection null and the result is null.
    if (firstSelection != null && type.isAssignableFrom(firstSelection.getClass()))
      selection = firstSelection;
    else if (firstSelection instanceof IAdaptable)
      selection = ((IAdaptable)firstSelection).getAdapter(type);

    // Unchecked but sound: selection is either an instance of type or the result of
    // getAdapter(type).
    return (T) selection;
  }
}
