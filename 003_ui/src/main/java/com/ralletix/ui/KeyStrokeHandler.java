package com.ralletix.ui;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Key stroke handler that runs the action bound to a pressed key stroke
 * and closes the popup.
 * 
 */
class KeyStrokeHandler extends KeyAdapter {
    private HintPopup cs;

    /**
     * Constructor
     * 
     * @param cs
     *            the popup whose shortcuts are handled
     */
    KeyStrokeHandler(HintPopup cs) {
        super();
        this.cs = cs;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        final KeyStroke keyStroke = KeyBindingUtil.toKeyStroke(e);
        if (keyStroke != null) {
          // Looked up by exact KeyStroke, so unbound keys do nothing.
          final Runnable r = cs.shortcutActions
                  .get(keyStroke);
          if (r != null) {
              // The popup is disposed before the action runs, so the action sees no open popup.
              this.cs.dispose();
              r.run();
          }
        }
        // doit is always left true, whether or not a shortcut matched.
        e.doit = true;
    }
}
