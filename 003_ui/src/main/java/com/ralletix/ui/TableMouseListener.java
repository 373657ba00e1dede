/*
 * Treats a double-click on empty table space as a back request.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

class TableMouseListener extends MouseAdapter {
   private QuickInsertDialog owner;

   TableMouseListener(QuickInsertDialog owner) {
      this.owner = owner;
   }

   /* (non-Javadoc)
    * @see org.eclipse.swt.events.MouseAdapter#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
    */
   @Override
   public void mouseDoubleClick(MouseEvent e) {
      Point eventPosn = new Point(e.x, e.y);
      Table table = owner.tableViewer.getTable();
      // getItem(Point) returns null where no row lies, such as below the last row, and that counts
      // as empty space.
      TableItem item = table.getItem(eventPosn);
      if (item == null) {
         owner.backPressed();
      }
      else {
         int right = item.getBounds().x + item.getBounds().width;
         // Clicks more than 10 pixels right of the item's bounds also count: an item at x 0 with
         // width 120 has its right edge at 120, so a click at x 131 goes back and a click at x 130
         // does not.
         if (e.x > right + 10) {
            owner.backPressed();
         }
      }
   }
}
