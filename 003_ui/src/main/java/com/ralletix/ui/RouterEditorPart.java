package com.ralletix.ui;

import org.eclipse.ui.IEditorPart;

/**
 * Interface to be implemented by editor parts that are associated with a router.
 */
public interface RouterEditorPart extends IEditorPart {

	/**
	 * Returns the configuration editor bound to this part through bindEditor.
	 */
	RalletixEditor getConfigurationEditor();

	/**
	 * Binds the given configuration editor to this part.
	 *
	 * @param editor the configuration editor to bind.
	 */
	void bindEditor( RalletixEditor editor );

	/**
	 * Highlights the specified line.
	 * @param line the line number to highlight.
	 */
	void setHighlightedLine( int line );

	/**
	 * Marks the current state in the editor's navigation history.
	 */
	void markInNavigationHistory();

}
