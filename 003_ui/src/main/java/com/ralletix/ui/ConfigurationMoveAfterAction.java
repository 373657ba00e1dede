package com.ralletix.ui;

import java.util.ResourceBundle;

import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurationOption;

/**
 * Move selected text after an existing text Stanza.
 * 
 */
public class ConfigurationMoveAfterAction extends ConfigurationStatementMoveAction {

	/**
	 * Constructor
	 * @param messageBundle
	 * @param prefix
	 * @param editor
	 */
	protected ConfigurationMoveAfterAction(ResourceBundle messageBundle, String prefix, ConfigurationEditor editor) {
		super(messageBundle, prefix, editor);
	}
    
	@Override
	protected ConfigSection pickAnchorStatement(ConfigSection firstPart, ConfigSection lastPart){
	    // The selection is moved so that it follows its own last statement.
	    return lastPart;
	}
	
	@Override
	protected ConfigurationOption getInsertPosition() {
		return ConfigurationOption.AFTER;
	}

}
