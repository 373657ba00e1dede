/*
 * Keeps one shared map from each file to the editors open on it, so callers can list a file's
 * editors, find a usable one, or collect files with unsaved changes. An editor is visible to the
 * lookups only after register, and unregister drops a file's entry once its last editor is gone.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

public class ConfigEditorRegistry {

	private static final Logger	logger	= LoggerFactory.getLogger( ConfigEditorRegistry.class );

	private static final ConfigEditorRegistry instance = new ConfigEditorRegistry();

	/**
	 * Each value is a LinkedHashSet, so a file's editors keep registration order and registering
	 * the same editor twice stores it once.
	 */
	private final Map<IFile, Set<RalletixEditor>> editorsByFile = new HashMap<IFile, Set<RalletixEditor>>();

	private ConfigEditorRegistry() {}

	public void register( IFile file, RalletixEditor editor ) {
		editorsFor( file, true ).add( editor );
	}

	public void unregister(IFile file, RalletixEditor editor) {
		boolean removed = false;

		Set<RalletixEditor> editors = editorsFor(file, false);
		if (editors != null) {
			removed = editors.remove(editor);
			// remove entire set of editors for file if it's empty
			if (editors.isEmpty()) {
				editorsByFile.remove(file);
			}
		}

		// If we didn't find an entry by file, search the editor sets of all files
		if (!removed) {
			for (Set<RalletixEditor> editorSet : editorsByFile.values()) {
				if (editorSet.contains(editor)) {
					editorsByFile.values().remove(editorSet);
					removed = true;
					break;
				}
			}
		}

		if (!removed) {
			String message = String.format("No matching editor found for %s", file);
			RalletixUi.log(logger, LogLevel.WARN, message);
		}
	}

	public Set<RalletixEditor> getEditors( IFile file ) {
		Set<RalletixEditor> editors = editorsFor( file, false );
		if ( editors == null ) {
			// An unknown file yields an immutable empty set instead of null; otherwise the set
			// returned is the one held in the map.
			editors = Collections.emptySet();
		}

		return editors;
	}

	public RalletixEditor findActiveEditor( IFile file ) {
		Set<RalletixEditor> editors = editorsFor( file, false );
		RalletixEditor editor = null;
		if ( editors != null ) {
			// The first editor, in registration order, whose edit input exists and reports valid
			// wins; null when none qualifies.
			for ( RalletixEditor curEditor : editors ) {
				if ( curEditor.getEditInput() != null && curEditor.getEditInput().isValid() ) {
					editor = curEditor;
					break;
				}
			}
		}

		return editor;
	}

	public List<IFile> getDirtyFiles() {
		List<IFile> dirtyFiles = new ArrayList<IFile>();
		for ( IFile file : editorsByFile.keySet() ) {
			for ( RalletixEditor editor : editorsByFile.get( file ) ) {
				// A file is added at most once, on its first editor that is both modified and
				// dirty.
				if ( editor.isModified() && editor.isDirty() ) {
					dirtyFiles.add( file );
					break;
				}
			}
		}

		return dirtyFiles;
	}

	/**
	 * With create false this is a pure lookup returning null for an unknown file; with create true
	 * an empty set is stored first, so register always has a set to add to.
	 */
	private Set<RalletixEditor> editorsFor( IFile path, boolean create ) {
		Set<RalletixEditor> editors = editorsByFile.get( path );
		if ( editors == null && create ) {
			editors = new LinkedHashSet<RalletixEditor>( 1 );
			editorsByFile.put( path, editors );
		}

		return editors;
	}

	public static ConfigEditorRegistry getInstance() {
		return instance;
	}

}
