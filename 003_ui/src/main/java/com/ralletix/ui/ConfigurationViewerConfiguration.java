package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.services.IDisposable;

import com.ralletix.core.CommandQuery;

/**
 * Source viewer configuration for a configuration editor that has a
 * few enhancements of the TextSourceViewerConfiguration from Eclipse UI
 */
public abstract class ConfigurationViewerConfiguration extends TextSourceViewerConfiguration implements IDisposable {

    /*
     * The config name provider
     */
    private String configName;

    /*
     * The model containing config data files
     */
    private Router configModel;

    /**
     * Preference store
     */
    private final IPreferenceStore preferenceStore = RalletixUi.getDefault().getPreferenceStore();

    /**
     * Property change listeners
     */
    private final List<IPropertyChangeListener> propertyListeners = new ArrayList<IPropertyChangeListener>();

    /**
     * Constructor
     * @param preferenceStore
     */
    public ConfigurationViewerConfiguration(IPreferenceStore preferenceStore) {
        super(preferenceStore);
    }

    /**
     * @return The config name
     */
    public String getConfigName() {
        return configName;
    }

    /**
     * Set the config name
     * @param configName
     */
    public void setConfigName(String configName) {
        this.configName = configName;
    }

    /**
     * @return The config model
     */
    public Router getConfigModel() {
        return configModel;
    }

    /**
     * Set the configuration model
     * @param configModel
     */
    public void setConfigModel(Router configModel) {
        this.configModel = configModel;
    }

    /**
     * @return <tt>true</tt> if the configuration model is available for this content assist processor
     */
    protected boolean hasConfigModel() {
        return getConfigModel() != null;
    }


    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.source.SourceViewerConfiguration#
     * getInformationPresenter (org.eclipse.jface.text.source.ISourceViewer)
     */
    @Override
    public IInformationPresenter getInformationPresenter(ISourceViewer sourceViewer) {
        InformationPresenter presenter = new InformationPresenter(getInformationControlCreator(sourceViewer));
        presenter.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
        IInformationProvider informationProvider = new ConfigurationInformationProvider(getInformationControlCreator(sourceViewer));
        String[] contentTypes = getConfiguredContentTypes(sourceViewer);
        for (int i = 0; i < contentTypes.length; i++)
            presenter.setInformationProvider(informationProvider, contentTypes[i]);

        // Limits the information hover's size to 100 by 12; the last two arguments are false and
        // true.
        presenter.setSizeConstraints(100, 12, false, true);
        return presenter;
    }

    /**
     * Creates the marker fix generators used by quick assist. Subclasses may override this if
     * there is a need to change default behavior.
     */
    public Collection<MarkerFixGenerator> createHyperlinkDetectors() {
        // A new list is built on every call, so each quick assist assistant gets its own
        // generators.
        Collection<MarkerFixGenerator> detector = new ArrayList<MarkerFixGenerator>();
        detector.add(new FixProposalFactory());
        return detector;
    }

    /**
     * Create a command query for this configuration.
     *
     * @return CommandQuery instance
     */
    protected abstract CommandQuery createCommandSink();

    @Override
    public IQuickAssistAssistant getQuickAssistAssistant(final ISourceViewer sourceViewer) {
        final QuickAssistAssistant assistant = new QuickAssistAssistant();
        // Each sourceViewer gets a new assistant and processor, built from the fix generators.
        final IQuickAssistProcessor assistProcessor = new QuickAssistProcessor(createHyperlinkDetectors());
        assistant.setQuickAssistProcessor(assistProcessor);
        return assistant;
    }

    /**
     * Return a custom annotation hover
     *
     * @return IAnnotationHover
     */
    @Override
    public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
        // The hover from the superclass is kept and wrapped, so the default hover behaviour is
        // still available inside the wrapper.
        IAnnotationHover hover = super.getAnnotationHover(sourceViewer);
        return new AnnotationHoverWrapper(hover);
    }

    @Override
    public IAnnotationHover getOverviewRulerAnnotationHover(ISourceViewer sourceViewer) {
        IAnnotationHover hover = super.getOverviewRulerAnnotationHover(sourceViewer);
        return new AnnotationHoverWrapper(hover);
    }

    /**
     * Set the summary limit of a command query from the preferences and keep it
     * updated when the preference changes.
     * 
     * @param commandSink
     */
    protected void configureCommandSink(CommandQuery commandSink) {
        // The limit is read once now, and the listener updates it later; every call adds one more
        // listener, which stays registered until dispose.
        final int summaryLimit = preferenceStore.getInt("CommandRepeatsSummaryLimit");
        commandSink.setSummaryLimit(summaryLimit);
        final SummaryLimitListener listener = new SummaryLimitListener(this, commandSink);
        preferenceStore.addPropertyChangeListener(listener);
        propertyListeners.add(listener);
    }

    @Override
    public void dispose() {
        // Removes every listener that configureCommandSink registered, so the preference store no
        // longer holds on to the command queries.
        for(IPropertyChangeListener listener : propertyListeners) {
            preferenceStore.removePropertyChangeListener(listener);
        }
        propertyListeners.clear();
    }
}
