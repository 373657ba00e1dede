package com.ralletix.ui;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationOption;

/**
 * Copies configuration parts (of the target's configuration or another) before, after or into the
 * target part, in the target's editor.
 */
public class CopyOperation extends PartOperation {

	private final List<? extends ConfigElement> parts;
	private final ConfigurationOption where;

	/**
	 * @param target the part the copies go next to or into
	 * @param parts the parts copied
	 * @param where before, after, or into ({@link ConfigurationOption#OVERLAP}) the target
	 */
	public CopyOperation(CommitAwarePart target, List<? extends ConfigElement> parts, ConfigurationOption where) {
		super(target);
		this.parts = parts;
		this.where = where;
	}

	/**
	 * @return the parts copied
	 */
	protected List<? extends ConfigElement> getParts() {
		return parts;
	}

	/**
	 * @return before, after, or into the target
	 */
	protected ConfigurationOption getWhere() {
		return where;
	}

	/**
	 * Selects the target afterwards.
	 */
	@Override
	protected ConfigurationAction edit(ConfigurationDocument document, ConfigurationModel model)
			throws ConfigurationException, BadLocationException {
		// The target is resolved in the model the copy is computed on, before the document
		// changes; the copied parts may come from another configuration.
		apply(document, model.copy(parts, getTarget().resolve(model).asSection(), where));
		// The target as the text parsed again after the edit holds it.
		return getTarget().resolveLocation(getTarget().resolve(document.getDocumentModel()));
	}
}
