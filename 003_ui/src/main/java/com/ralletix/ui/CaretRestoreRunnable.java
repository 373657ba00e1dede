/*
 * Applies the dialog's pending caret to the combo on the display thread, then clears it so neither
 * restore path applies it again.
 */
package com.ralletix.ui;

class CaretRestoreRunnable implements Runnable
{
    /** Listener creating the object. */
    private CaretRestoreListener listener;

    /** Constructor init. */
    CaretRestoreRunnable(CaretRestoreListener listener)
    {
        this.listener = listener;
    }

    /** {@inheritDoc} */
    public void run()
    {
        synchronized (listener.owner.caretLock)
        {
            // Checked again because the focus listener may already have used the caret.
            if (listener.owner.pendingCaret != null)
            {
                listener.owner.getComboControl().setSelection(
                    listener.owner.pendingCaret);
                listener.owner.pendingCaret = null;
            }
        }
    }
}
