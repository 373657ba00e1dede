package com.ralletix.ui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * This validates fields as they change in router details page.
 */
class RouterDetailsModifyListener implements ModifyListener {

  private RouterDetailsSection owner;

  RouterDetailsModifyListener( RouterDetailsSection owner ) {
    this.owner = owner;
  }

  /**
   * Skips validation while fields are being filled from a router or from defaults, so loading does
   * not raise errors halfway through.
   */
  @Override
  public void modifyText(ModifyEvent e) {
    if( !owner.updatingFromModel ) {
      owner.validatePage(false);
    }
  }
}
