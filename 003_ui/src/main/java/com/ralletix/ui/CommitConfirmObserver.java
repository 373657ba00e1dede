package com.ralletix.ui;

/**
 * Observer registered with {@link SaveRouters#addListener(CommitConfirmObserver)}, told when the
 * current {@link SaveRouters} or its outstanding commit confirms change.
 */
public interface CommitConfirmObserver {
    /**
     * Called on each {@link SaveRouters#setCurrent(SaveRouters)}, before and after the phases of a
     * run. An observer that throws is logged and removed.
     * 
     * @param saveRouters
     *            the current run
     */
    void onOutstandingChanged(SaveRouters saveRouters);

}
