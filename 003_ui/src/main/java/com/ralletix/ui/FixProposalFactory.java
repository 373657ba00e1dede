package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.ralletix.core.ActionType;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.MessageInfo;

/**
 * Offers at most two fixes per element: help first, then delete, and only when the element has a
 * message.
 */
public class FixProposalFactory extends FixProvider {

	public FixProposalFactory() {
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<QuickFix> createResolutions(ConfigElement element) {
		// Capacity 2 matches the two fixes this factory can add.
		List<QuickFix> fixes = new ArrayList<QuickFix>(2);
		MessageInfo message;
		message = element.getMessage();
		// Without a message there is nothing to fix, and an empty list is returned, never null.
		if (message != null) {
			QuickFix f;
			f = createHelpFix(message);
			if (f != null) {
				fixes.add(f);
			}
			f = createDeleteFix(element, message);
			if (f != null) {
				fixes.add(f);
			}
		}
		return fixes;
	}

	private static QuickFix createHelpFix(MessageInfo message) {
		QuickFix f;
		// Help is offered only when the message says help exists, so the help fix never runs with
		// no context.
		if (message.hasHelpContext()) {
			f = new MessageHelpFix(message);
		}
		else {
			f = null;
		}
		return f;
	}

	private static QuickFix createDeleteFix(ConfigElement element, MessageInfo message) {
		QuickFix f;
		// Deleting is offered only for messages whose action type is SAVE.
		if (message.getActionType() == ActionType.SAVE) {
			f = new DeleteMessageFix(element);
		}
		else {
			f = null;
		}
		return f;
	}

}
