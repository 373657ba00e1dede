/*
 * Turns the message on a configuration element into at most two quick fixes. A help proposal is
 * made when the message carries a help context, and a delete proposal when its action type is
 * SAVE. An element without a message yields an empty list, never null.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.ralletix.core.ActionType;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.MessageInfo;

public class FixProposalFactory extends MarkerFixGenerator {

	public FixProposalFactory() {
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<QuickFixProposal> createResolutions(ConfigElement element) {
		// The capacity of two matches the most proposals this method can add.
		List<QuickFixProposal> fixes = new ArrayList<QuickFixProposal>(2);
		MessageInfo message;
		message = element.getMessage();
		if (message != null) {
			QuickFixProposal f;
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

	private static QuickFixProposal createHelpFix(MessageInfo message) {
		QuickFixProposal f;
		if (message.hasHelpContext()) {
			f = new MessageHelpFix(message);
		}
		else {
			f = null;
		}
		return f;
	}

	private static QuickFixProposal createDeleteFix(ConfigElement element, MessageInfo message) {
		QuickFixProposal f;
		if (message.getActionType() == ActionType.SAVE) {
			f = new DeleteMessageFix(element);
		}
		else {
			f = null;
		}
		return f;
	}

}
