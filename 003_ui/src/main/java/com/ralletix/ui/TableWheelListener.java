package com.ralletix.ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.widgets.Table;

/**
 * Scrolls the table by one row per mouse wheel event.
 *
 */
class TableWheelListener implements MouseWheelListener
{
    /** Owning container. */
    private QuickInsertDialog owner;

    /** Constructor init. */
    TableWheelListener(QuickInsertDialog owner)
    {
        this.owner = owner;
    }


    /** {@inheritDoc} */
    public void mouseScrolled(MouseEvent event)
    {
        Table table = owner.tableViewer.getTable();
        // Negative counts scroll down and positive ones up, one row per event whatever the
        // magnitude.
        if (event.count < 0)
        {
            table.setTopIndex(table.getTopIndex() + 1);
        }
        else if (event.count > 0)
        {
            table.setTopIndex(table.getTopIndex() - 1);
        }
    }
}
