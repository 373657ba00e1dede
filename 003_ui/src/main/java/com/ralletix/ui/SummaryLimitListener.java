/*
 * Pushes changes of the CommandRepeatsSummaryLimit preference into one command query. The viewer
 * configuration registers this listener on its preference store and removes it again on dispose.
 */
package com.ralletix.ui;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import com.ralletix.core.CommandQuery;

/**
 * PropertyChangeListener for listening to changes in the CommandRepeatsSummaryLimit preference.
 */
class SummaryLimitListener implements IPropertyChangeListener {

    private ConfigurationViewerConfiguration owner;
    private final CommandQuery commandSink;

    SummaryLimitListener(ConfigurationViewerConfiguration ConfigurationViewerConfiguration, CommandQuery commandSink) {
        this.commandSink = commandSink;
    }

    public void propertyChange(PropertyChangeEvent event) {
        if("CommandRepeatsSummaryLimit".equals(event.getProperty())) {
            // Other properties are ignored. The new value is cast straight to Integer, so it must
            // arrive boxed as an int.
            this.commandSink.setSummaryLimit((Integer)event.getNewValue());
        }
    }
}
