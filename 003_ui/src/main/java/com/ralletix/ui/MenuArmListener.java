/*
 * Arm listener attached to the first command menu item; when that item is armed, it only prints a
 * line to standard output.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.ArmEvent;
import org.eclipse.swt.events.ArmListener;

class MenuArmListener implements ArmListener {
   private CommandMenuAction owner;

   MenuArmListener(CommandMenuAction owner) {
   }

   @Override
   public void widgetArmed(ArmEvent e) {
      System.out.println("Armed");
   }
}
