package com.ralletix.ui;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.actions.ActionFactory;

import com.ralletix.core.App;
import com.ralletix.core.CommitOptions;
import com.ralletix.core.FileStore;
import com.ralletix.core.LocalFileStore;
import com.ralletix.core.RecentList;

/**
 * {@link PreviousOptionsPageBase} extension offering a combo of previously used commit options.
 */
public abstract class AbstractPreviousOptionsPage extends PreviousOptionsPageBase {

    /** Help key for the previous options combo. */
    public static final String PREVIOUS_OPTIONS_KEY = "previousCommitOptions";

    /**
     * Shared by all pages and created once, when the class loads, from the application storage
     * location.
     */
    private static final FileStore HISTORY_STORE =
        new LocalFileStore(App.getInstance().getStorageLocation());

    private final RecentList<CommitOptions> history;

    private final boolean rollback;

    private CommitOptions current;
    private ComboViewer optionsCombo;
    /**
     * Package-visible so the key, focus and selection listeners can toggle it. True means a combo
     * selection applies options.
     */
    boolean selectionActive = true;
    KeyStroke[] deleteKeys;

    protected AbstractPreviousOptionsPage(DialogPageHost host, boolean isCommit,
                                          boolean rollback) {
        super(host, isCommit);
        this.rollback = rollback;

        JAXBContext jaxb;
        try {
            // The context needs the concrete options class as well as RecentList, so stored
            // entries of that subclass can be read back.
            jaxb = JAXBContext.newInstance(RecentList.class, getOptionsClass());
        } catch (JAXBException e) {
            // Without a JAXB context the history cannot be loaded, so construction fails with an
            // error.
            throw new ExceptionInInitializerError(e);
        }

        // separate stores for the commit and the rollback options
        String key = isRollback() ? getRollbackHistoryKey() : getHistoryKey();
        // This name must match the preference that DialogsPreferencePage edits for commit options.
        int historyLimit = RalletixUi.getDefault().getPreferenceStore().getInt("RecentCommitOptionsLimit");
        history = RecentList.load(HISTORY_STORE, key, jaxb, "Commit Options");
        history.setCapacity(historyLimit);
        // Looked up once so the key listener can match the platform's delete binding.
        deleteKeys = KeyBindingUtil.getKeyStrokes(ActionFactory.DELETE.getCommandId());
    }

    /** Return rollback flag passed to constructor. */
    public boolean isRollback() { return rollback; }

    @Override
    protected void createContents(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(isRollback() ? "Pre&vious rollback options" : "Pre&vious commit options");
        optionsCombo = new ComboViewer(parent);
        optionsCombo.setContentProvider(new ModelContentProvider<CommitOptions>());
        optionsCombo.setLabelProvider(new SummaryLabelProvider());
        // The combo's input is the history list itself.
        optionsCombo.setInput(history);
        optionsCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        optionsCombo.getCombo().addKeyListener(new PreviousOptionsKeyListener(this));
        optionsCombo.getCombo().addFocusListener(new PreviousOptionsFocusListener(this));
        optionsCombo.addSelectionChangedListener(new PreviousOptionsSelectionListener(this));
        HelpUtil.setHelpAndKey(optionsCombo.getCombo(), getHelpId(),
                               PREVIOUS_OPTIONS_KEY);
    }

    /**
     * Clear the combo widget. This method does not change the current options.
     */
    protected void clearSelection() {
        optionsCombo.setSelection(StructuredSelection.EMPTY);
    }

    /**
     * Create default commit options.
     */
    protected abstract CommitOptions createDefaultOptions();

    /**
     * Return the {@link CommitOptions} class used in all the other methods.
     */
    protected abstract Class<? extends CommitOptions> getOptionsClass();

    /**
     * Create an editor for {@code options}.
     */
    protected abstract FileCommitHandler createEditor(CommitOptions options);

    /**
     * Return a key for storing a history of committed options.
     */
    protected abstract String getHistoryKey();

    /**
     * Return a key for storing a history of options used to rollback committed changes.
     */
    protected abstract String getRollbackHistoryKey();

    /**
     * Create an editor from the default options and configure it from the page
     * preferences; unless history is disabled, its options are recorded.
     *
     * @return the configured editor
     */
    @Override
    public FileCommitHandler buildPage() {
        FileCommitHandler editor = createEditor(createDefaultOptions());
        IPreferenceStore preferences;
        // After the user edits fields, values come from a fresh in-memory store filled from the
        // fields, so the page's own store is not written.
        if (isEdited()) {
            preferences = new PreferenceStore();
            storeFieldValues(preferences);
        } else
            preferences = getPreferenceStore();
        editor.applyPreferences(preferences, isRollback());
        if (!isHistoryDisabled()) {
            // The same rollback point is both stored and added to the history.
            storeOptions(editor.getBaseRollbackPoint());
            history.add(editor.getBaseRollbackPoint());
        }
        return editor;
    }

    /**
     * Store {@code options} in options history.
     *
     * @param options
     *            to be stored
     */
    protected abstract void storeOptions(CommitOptions options);

    @Override
    public CommitOptions getCurrentOptions() {
        // Defaults are created lazily, on first request, when no options have been applied.
        if (current == null)
            current = createDefaultOptions();
        return current;
    }

    @Override
    public void applyOptions(CommitOptions options) {
        current = options;
        // A fresh store means values from previously applied options do not carry over.
        this.setPreferenceStore(new PreferenceStore());
        createEditor(options).configurePreferences(getPreferenceStore());

        // The fields exist only after createContents. Before that, only the options and the store
        // change.
        if (optionsCombo != null)
            updateFields();
    }

    /**
     * Return whether selection events should be allowed to change options. Returns false
     * after a key was pressed in the combo until an item is selected or focus is lost.
     */
    protected boolean isSelectionActive() {
        return selectionActive;
    }

    @Override
    public void dispose() {
        // The combo exists only after createContents, so a page disposed before then skips the
        // providers.
        if (optionsCombo != null) {
            if (optionsCombo.getContentProvider() != null)
                optionsCombo.getContentProvider().dispose();
            if (optionsCombo.getLabelProvider() != null)
                optionsCombo.getLabelProvider().dispose();
        }
        super.dispose();
    }
}
