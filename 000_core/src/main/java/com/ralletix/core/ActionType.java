package com.ralletix.core;

/**
 * What a message is about: the action it came from.
 */
public enum ActionType {
	/** Reading (parsing) a configuration or a command. */
	PARSER,
	/** Checking a configuration. */
	VALIDATION,
	/** Saving a configuration to the device. */
	SAVE,
	/** Dragging and dropping configuration parts. */
	DRAG_DROP
}
