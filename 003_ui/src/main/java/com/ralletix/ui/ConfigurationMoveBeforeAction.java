/*
 * Provides the before variant of the statement move. Of the selected run of statements, the first
 * one becomes the anchor. The base class then copies the run to sit in front of that anchor with
 * the BEFORE option.
 */
package com.ralletix.ui;

import java.util.ResourceBundle;

import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurationOption;

/**
 * Move selected text before an existing text Stanza.
 * 
 */
public class ConfigurationMoveBeforeAction extends ConfigurationStatementMoveAction {

    /**
     * Constructor
     * @param messageBundle
     * @param prefix
     * @param editor
     */
    protected ConfigurationMoveBeforeAction(ResourceBundle messageBundle, String prefix, ConfigurationEditor editor) {
        super(messageBundle, prefix, editor);
    }
    
    @Override
    protected ConfigSection pickAnchorStatement(ConfigSection firstPart, ConfigSection lastPart){
        // Returning null here instead would cancel the move in the base class.
        return firstPart;
    }

    @Override
    protected ConfigurationOption getInsertPosition() {
        return ConfigurationOption.BEFORE;
    }

}
