package com.ralletix.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.SubToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Utility methods for working with toolbars.
 * 
 */
public class ToolBarUtil {

    public static void addActionToMenu(Menu menu, Action action) {
        ActionContributionItem contribution = new ActionContributionItem(action);
        // -1 appends the item after any existing menu items.
        contribution.fill(menu, -1 /* last position */);
    }

    /**
     * Notifies the drop down listeners on the tool item, forcing its drop down menu to be shown.
     * 
     * @param toolItem
     *            the tool item to notify
     */
    public static void notifyDropDown(ToolItem toolItem) {
        Listener[] listeners = toolItem.getListeners(SWT.Selection);
        Event event = new Event();
        event.type = SWT.Selection;
        event.widget = toolItem;
        // ARROW in the detail marks the event as a click on the drop-down arrow, not on the button
        // itself.
        event.detail = SWT.ARROW;
        Rectangle bounds = toolItem.getBounds();
        event.x = bounds.x;
        // The point is the item's bottom-left corner, where listeners place the drop-down menu.
        event.y = bounds.y + bounds.height;
        for (Listener listener : listeners) {
            listener.handleEvent(event);
        }
    }

    public static ToolBar getToolBar(IToolBarManager manager) {
        IToolBarManager current = manager;
        // if it's a sub-tool bar manager, go up the hierarchy until we get to the top
        while (!(current instanceof ToolBarManager)) {
            if (!(current instanceof SubToolBarManager)) {
                throw new IllegalStateException(String.format("Unexpected toolbar manager: %s", current));
            }
            current = (IToolBarManager) ((SubToolBarManager) current).getParent();
        }
        return ((ToolBarManager) current).getControl();
    }
}
