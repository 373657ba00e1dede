package com.ralletix.ui;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationOption;

/**
 * Moves configuration parts before, after or into the target part, within the target's
 * configuration.
 */
public class MoveOperation extends CopyOperation {

	/**
	 * @param target the part the parts go next to or into
	 * @param parts the parts moved, of the target's configuration
	 * @param where before, after, or into ({@link ConfigurationOption#OVERLAP}) the target
	 */
	public MoveOperation(CommitAwarePart target, List<? extends ConfigElement> parts, ConfigurationOption where) {
		super(target, parts, where);
	}

	/**
	 * Selects the target afterwards.
	 */
	@Override
	protected ConfigurationAction edit(ConfigurationDocument document, ConfigurationModel model)
			throws ConfigurationException, BadLocationException {
		// The target is resolved in the model as it is before the move, and the move's edits are
		// applied to the document before the target is resolved again, so the location returned
		// matches the text after the move.
		apply(document, model.move(getParts(), getTarget().resolve(model).asSection(), getWhere()));
		// The target as the text parsed again after the edit holds it.
		return getTarget().resolveLocation(getTarget().resolve(document.getDocumentModel()));
	}
}
