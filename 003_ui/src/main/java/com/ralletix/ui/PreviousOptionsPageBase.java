package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import com.ralletix.core.CommitOptions;

/**
 * Base of the commit options pages that a device plug-in shows in the save and rollback wizards.
 * The options are edited through field editors on a preference store, which the page's
 * {@link FileCommitHandler} fills from and reads back into its options; the page itself is hosted
 * by a {@link DialogPageHost} that shows its messages.
 */
public abstract class PreviousOptionsPageBase implements IPropertyChangeListener {

	/** The host showing the page's messages. */
	private final DialogPageHost host;

	/** Whether the page commits, or only saves. */
	private final boolean commit;

	/** The field editors of the options. */
	private final List<FieldEditor> fields = new ArrayList<FieldEditor>();

	/** The store the field editors show. */
	private IPreferenceStore preferenceStore = new PreferenceStore();

	/** Whether the user changed a field since the fields were last loaded. */
	private boolean edited = false;

	/**
	 * @param host
	 *            the host showing the page's messages
	 * @param isCommit
	 *            <code>true</code> if the page commits, <code>false</code> if it only saves
	 */
	protected PreviousOptionsPageBase(DialogPageHost host, boolean isCommit) {
		if (host == null) {
			// The host is needed for messages and the help id, so it is refused when the page is
			// built.
			throw new NullPointerException(getClass().getSimpleName() + ": missing host"); //$NON-NLS-1$
		}
		this.host = host;
		this.commit = isCommit;
	}

	/**
	 * @return the host showing the page's messages
	 */
	public DialogPageHost getHost() {
		return host;
	}

	/**
	 * @return <code>true</code> if the page commits, <code>false</code> if it only saves
	 */
	public boolean isCommit() {
		return commit;
	}

	/**
	 * Creates the page's controls: first {@link #createContents(Composite)}, then the field
	 * editors that subclasses add with {@link #addField(FieldEditor)}, loaded from the current
	 * store.
	 *
	 * @param parent
	 *            the parent composite
	 * @return the page's composite
	 */
	public Composite createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns fit the label and control that field editors lay out side by side.
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The order matters: the subclass's own controls go above the field editors.
		createContents(composite);
		createFieldEditors(composite);
		// The fields are loaded only after all of them have been added, and the page starts out
		// not edited.
		updateFields();
		return composite;
	}

	/**
	 * Creates the controls shown above the field editors.
	 *
	 * @param parent
	 *            a composite with a two column grid layout
	 */
	protected abstract void createContents(Composite parent);

	/**
	 * Creates the field editors of the options with {@link #addField(FieldEditor)}; none by
	 * default.
	 *
	 * @param parent
	 *            a composite with a two column grid layout
	 */
	protected void createFieldEditors(Composite parent) {
		// no fields by default
	}

	/**
	 * Adds a field editor of an option; changing its value marks the page as edited.
	 *
	 * @param field
	 *            the field editor
	 */
	protected void addField(FieldEditor field) {
		fields.add(field);
		// A field editor holds a single listener, so this replaces any listener set on it before.
		field.setPropertyChangeListener(this);
	}

	/**
	 * Marks the page as edited when a field's value changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Other field events, such as validity changes, do not count as edits.
		if (FieldEditor.VALUE.equals(event.getProperty())) {
			edited = true;
		}
	}

	/**
	 * @return the help context id of the page, that of its host
	 */
	protected String getHelpId() {
		return host.getHelpId();
	}

	/**
	 * @return the store the field editors show
	 */
	protected IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}

	/**
	 * Sets the store the field editors show; {@link #updateFields()} loads it into them.
	 *
	 * @param store
	 *            the store
	 */
	protected void setPreferenceStore(IPreferenceStore store) {
		// Does not reload the fields. Until updateFields runs they still show the old store.
		this.preferenceStore = store;
	}

	/**
	 * Loads the field editors from the current store, which clears the edited state.
	 */
	protected void updateFields() {
		for (FieldEditor field : fields) {
			// Each field must point at the store before it loads, or it would load from whichever
			// store it held last.
			field.setPreferenceStore(preferenceStore);
			field.load();
		}
		// Reset after loading, so that value events fired while loading do not count as user
		// edits.
		edited = false;
	}

	/**
	 * Stores the values of the field editors into the given store, leaving the current store
	 * untouched.
	 *
	 * @param store
	 *            the store to write
	 */
	protected void storeFieldValues(IPreferenceStore store) {
		for (FieldEditor field : fields) {
			// The store is swapped only for the call to store, then set back, so later loads and
			// stores still use the current store.
			field.setPreferenceStore(store);
			field.store();
			field.setPreferenceStore(preferenceStore);
		}
	}

	/**
	 * @return whether the user changed a field since the fields were last loaded
	 */
	protected boolean isEdited() {
		return edited;
	}

	/**
	 * A page that only saves has no commit options to remember.
	 *
	 * @return whether the options built by the page are kept out of the options history
	 */
	protected boolean isHistoryDisabled() {
		// Pages that only save are kept out of the history; pages that commit are kept in it.
		return !commit;
	}

	/**
	 * Builds the handler of the options the page shows.
	 *
	 * @return the handler
	 */
	public abstract FileCommitHandler buildPage();

	/**
	 * @return the options the page shows
	 */
	public abstract CommitOptions getCurrentOptions();

	/**
	 * Shows the given options in the page.
	 *
	 * @param options
	 *            the options
	 */
	public abstract void applyOptions(CommitOptions options);

	/**
	 * Disposes the field editors.
	 */
	public void dispose() {
		// Clearing the list makes a second dispose do nothing, and a later createControl starts
		// with no fields.
		for (FieldEditor field : fields) {
			field.dispose();
		}
		fields.clear();
	}
}
