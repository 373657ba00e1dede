/*
 * Reacts to check-box changes in a viewer by passing each newly checked element to the dialog as
 * its chosen proposal.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

class CheckStateListener implements ICheckStateListener {
      private QuickInsertDialog owner;

      CheckStateListener(QuickInsertDialog owner) {
         this.owner = owner;
      }

      @Override
      public void checkStateChanged(CheckStateChangedEvent event) {
         // Unchecking does nothing, so clearing a box never deselects a proposal in the dialog.
         if (event.getChecked()) {
            owner.selectProposal(event.getElement());
         }
      }
   }
