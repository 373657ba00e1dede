package com.ralletix.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class ExpandableCompositeUtil {

    private ExpandableCompositeUtil() {
    }

    /**
     * If the composite is not yet in the given expansion state, sends the {@link SWT#MouseUp} event to its labels, as
     * a click on the title would, so that the listeners on the labels are notified.
     * 
     * @param composite
     *            the widget which is expanding or collapsing
     * @param expanding
     *            true if expanding the composite, false if collapsing
     */
    public static void notifyLabelsOnToggle(ExpandableComposite composite, boolean expanding) {
        // Does nothing when the composite is already in the requested state, so calling it twice
        // does not toggle back.
        if (expanding != composite.isExpanded()) {
            for (Control child : composite.getChildren()) {
                if (child instanceof Label) {
                    // Each label gets a fresh, empty event; listeners that read coordinates or the
                    // source widget from it see default values.
                    child.notifyListeners(SWT.MouseUp, new Event());
                }
            }
        }
    }
}
