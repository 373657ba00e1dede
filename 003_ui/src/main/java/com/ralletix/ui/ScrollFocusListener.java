package com.ralletix.ui;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Gives focus to the scrolled composite when it receives the event it listens to.
 *
 */
class ScrollFocusListener implements Listener {

    private AbstractInformationPopup owner;
    private final ScrolledComposite scrolled;

    ScrollFocusListener(AbstractInformationPopup owner, ScrolledComposite scrolled) {
        super();
        this.scrolled = scrolled;
    }

    @Override
    public void handleEvent(Event event) {
        // Focus goes to the scrolled composite so keyboard scrolling works once the popup is
        // activated.
        scrolled.setFocus();
    }

}
