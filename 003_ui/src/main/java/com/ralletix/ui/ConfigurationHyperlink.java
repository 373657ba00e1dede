package com.ralletix.ui;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogUtil;
import com.ralletix.core.Severity;
import com.ralletix.core.Strings;

/**
 * Hyperlink representing a cross reference. Consists of text to display in a
 * configuration editor and the model object to open once the
 * hyperlink is selected.
 */
public class ConfigurationHyperlink implements IHyperlink {

    /*
     * region of the _source_ text being detected
     */
    private final IRegion region;

    /*
     * source part to open (if any)
     */
    private final CommitAwarePart sourcePart;

    /*
     * target part to open
     */
    private final CommitAwarePart targetPart;

    /**
     * Constructor
     * @param hyperlinkRegion	Hyperlink location region
     * @param _sourcePart		Source of the hyperlink
     * @param _linkedPart		Target of the hyperlink
     */
    public ConfigurationHyperlink(IRegion hyperlinkRegion, CommitAwarePart _sourcePart, CommitAwarePart _linkedPart) {
        // The region, the source part and the target part are all required in this constructor,
        // and each one is checked before it is stored.
        if(hyperlinkRegion == null)       throw new NullPointerException(getClass().getSimpleName() + ": missing hyperlinkRegion");
        region = hyperlinkRegion;

        if(_sourcePart == null)   		  throw new NullPointerException(getClass().getSimpleName() + ": missing sourcePart");
        sourcePart = _sourcePart;

        if(_linkedPart == null)           throw new NullPointerException(getClass().getSimpleName() + ": missing targetPart");
        targetPart = _linkedPart;
    }

    /**
     * Constructor
     * @param hyperlinkRegion	Hyperlink location region
     * @param _sourcePart		Source of the hyperlink
     * @param _linkedPart		Target of the hyperlink
     */
    public ConfigurationHyperlink(IRegion hyperlinkRegion, ConfigElement _sourcePart, ConfigElement _linkedPart) {
        // Wraps both ConfigElements so the null checks in the main constructor still apply to
        // them.
        this(hyperlinkRegion, new PartAdapter(_sourcePart), new PartAdapter(_linkedPart));
    }

    /**
     * Constructor
     * @param part		Target of the hyperlink
     */
    public ConfigurationHyperlink(ConfigElement part){
        // With no region and no source, getHyperlinkRegion returns null and open() only opens the
        // target part.
        this.region = null;
        this.sourcePart = null;
        this.targetPart = new PartAdapter(part);
    }

    @Override
    public IRegion getHyperlinkRegion() {
        return region;
    }

    @Override
    public String getTypeLabel() {
        return null;	// "Type label" for the hover
    }

    @Override
    public String getHyperlinkText() {
        String linkText = String.format("Go to: %s", targetPart.getLabel());  //$NON-NLS-1$
        return linkText;
    }

    /**
     * Method to proceed to the destination editor
     */
    @SuppressWarnings("boxing")
    @Override
    public void open() {
        try {
            IWorkbenchPage page = RalletixUi.getActiveWorkbenchPage();
            // The source editor is opened first, so the target editor comes second and the
            // back-history command returns to the source.
            if (sourcePart != null) {
                // we have a master, open it (opening an already-opened editor
                // has no effect)
                EditRouterProxy.openEditorFor(sourcePart, null, page, null);
            }

            // open the editor on the linked part
            RalletixEditor editor = EditRouterProxy.openEditorFor(targetPart, null, page, null);

            // set statuse line message for "Go back in history"
            final String hintText = backHistoryHint();
            // The hint is shown only when a key binding exists for the back-history command.
            if(Strings.isNotEmpty(hintText)) {
                IStatusLineManager slm = editor.getEditorSite().getActionBars().getStatusLineManager();
                slm.setMessage(Severities.getSeverityImage(Severity.INFO), hintText);
            }
        } catch (Exception ex) {
            // Errors, including a null editor returned by openEditorFor, are logged against the
            // target's router file and are not rethrown.
            LogUtil.logError(new LogContext(this.getClass(), MarkerUtil.fileMarker(targetPart.getRouterFile())), ex);
        }
    }

    private static String backHistoryHint() {
        IBindingService bindingService = (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
        String hintText = null;
        if (bindingService != null) {
            String bindingText = bindingService.getBestActiveBindingFormattedFor("org.eclipse.ui.navigate.backwardHistory"); //$NON-NLS-1$
            if (bindingText != null) {
                hintText = String.format("Press %s to go back", bindingText);   //TODO: NLS //$NON-NLS-1$
            }
        }
        return hintText;
    }

}
