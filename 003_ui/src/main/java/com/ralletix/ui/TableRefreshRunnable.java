/*
 * Pushes a new proposal list into the dialog's table on the display thread, replacing the viewer
 * input only when the rows differ, then selects the first proposal and updates any history action.
 */
package com.ralletix.ui;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

class TableRefreshRunnable implements Runnable
{
    /** Owning container. */
    private QuickInsertDialog owner;

    /** Runnable data. */
    private final List proposals;

    /** Constructor init. */
    TableRefreshRunnable(QuickInsertDialog owner, List proposals)
    {
        this.owner = owner;
        this.proposals = proposals;
    }

    /** {@inheritDoc} */
    public void run()
    {
        Table table;
        // Does nothing if the table no longer exists or has been disposed before this ran.
        if ((table = owner.getTableViewer().getTable()) != null
            && !table.isDisposed())
        {
            // avoid refreshing the table if it isn't needed
            TableItem[] items = table.getItems();

            // sameItems compares the row count and checks that each row's text starts with the
            // matching proposal name; for example, rows "ab x" and "cd" match proposals named "ab"
            // and "cd".
            if (!QuickInsertDialog.sameItems(items, proposals))
            {
                owner.getTableViewer().setInput(
                    proposals.toArray(new Object[proposals.size()]));
            }

            // autoselect the first element
            if (!(proposals.isEmpty()))
            {
                owner.getTableViewer().setSelection(
                    new StructuredSelection(proposals.get(0)));
            }

            if (owner.historyAction != null)
            {
                owner.historyAction.update();
            }
        }
    }
}
