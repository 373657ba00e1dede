/*
 * Stand-in for a device plug-in's quick fixes: the fix of a repeated statement.
 */
package com.ralletix.stub.textrouter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.ralletix.core.ConfigElement;
import com.ralletix.ui.MarkerFixGenerator;
import com.ralletix.ui.QuickFixProposal;

/**
 * Offers to remove a statement repeated in its section.
 */
class RepeatFixes extends MarkerFixGenerator {

	@Override
	public Collection<QuickFixProposal> createResolutions(ConfigElement node) {
		List<QuickFixProposal> fixes = new ArrayList<QuickFixProposal>(1);
		if (node != null && node.getMessage() != null && node.getMessage().id() == TextParser.REPEATED) {
			fixes.add(new RemoveRepeatFix(node));
		}
		return fixes;
	}
}
