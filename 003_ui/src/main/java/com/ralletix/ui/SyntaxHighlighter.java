package com.ralletix.ui;

import java.util.List;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;
import org.eclipse.ui.themes.IThemeManager;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.ConfigurationLocation;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.ConfigurationRange;
import com.ralletix.core.LocationFactory;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogUtil;
import com.ralletix.core.ModelLock;

/**
 * Abstract combined damager and repairer responsible for syntax coloring of {@link ConfigurationDocument} instances.
 */
public abstract class SyntaxHighlighter implements IPresentationDamager, IPresentationRepairer {

    /** color for configuration objects that aren't inactive nor include keywords or references */
    public static final Color defaultColor;

    /** color applied to configuration keywords */
    public static final Color keywordColor;

    /** color applied to configuration cross references */
    public static final Color referenceColor;

    /** color applied to configuration comments */
    public static final Color commentColor;

    /** color applied to any sub-component of an inactive statement */
    public static final Color inactiveColor;

    static {
        // Colors are read once when the class loads, so the workbench must be running then, and
        // later theme changes are not picked up.
        IThemeManager themeManager = PlatformUI.getWorkbench().getThemeManager();
        ITheme currentTheme = themeManager.getCurrentTheme();
        ColorRegistry colorRegistry = currentTheme.getColorRegistry();
        defaultColor = colorRegistry.get("com.ralletix.ui.themes.configuration.defaultTextColor");
        keywordColor = colorRegistry.get("com.ralletix.ui.themes.configuration.keywordTextColor");
        referenceColor = colorRegistry.get("com.ralletix.ui.themes.configuration.referenceTextColor");
        commentColor = colorRegistry.get("com.ralletix.ui.themes.configuration.commentTextColor");
        inactiveColor = colorRegistry.get("com.ralletix.ui.themes.configuration.inactiveTextColor");
    }

    protected final LogContext logger = new LogContext(this.getClass());
    private ConfigurationDocument document;

    /**
     * Exposes subclasses to the document reference previously supplied to {@link #setDocument(IDocument) setDocument}.
     * 
     * @return previously supplied document, or null if none was supplied
     */
    public ConfigurationDocument getDocument() {
        return document;
    }

    /**
     * Accepts the given document if it is a {@link ConfigurationDocument} and takes the log marker from its document
     * model.
     * 
     * @see org.eclipse.jface.text.presentation.IPresentationDamager#setDocument(org.eclipse.jface.text.IDocument)
     * @see ConfigurationDocument#getDocumentModel()
     * @param document to update
     */
    public void setDocument(IDocument document) {
        if (document instanceof ConfigurationDocument) {
            this.document = (ConfigurationDocument) document;
            // The document must have a document model with a marker, or this line throws.
            logger.setMarker(LogUtil.createMarker(getDocument().getDocumentModel().getIdentifier()));
        }
    }

    /**
     * Returns the region of the refreshed configuration section affected by the given <code>event</code>, or the
     * event's own range if no configuration document is set.
     * 
     * @see ConfigurationDocument#getDocumentModel()
     * @see org.eclipse.jface.text.presentation.IPresentationDamager#getDamageRegion(org.eclipse.jface.text.ITypedRegion,
     *      org.eclipse.jface.text.DocumentEvent, boolean)
     * @param partition ignored
     * @param event change event to be highlighted
     * @param documentPartitioningChanged ignored
     */
    public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event, boolean documentPartitioningChanged) {
    	logger.trace("Damage event: {}", event);
        // When no ConfigurationDocument is set, the damage is only the event's own range.
        if (document instanceof ConfigurationDocument) {
            try {
                if (!getDocument().get().equals(getDocument().getDocumentModel().getText()))
                    getDocument().getDocumentModel().setText(getDocument().get());
            } catch (ConfigurationException e) {
                LogUtil.logWarning(logger, e);
            }
            ConfigurationLocation startLocation = getDocument().startPositionOf(event);
            ConfigurationLocation endLocation = getDocument().endPositionOf(event);
            ConfigSection section = getDocument()
                .getDocumentModel().findSection(startLocation, endLocation, false);
            // The model was parsed again from the text first, so the damage region covers the
            // reparsed section, which may be larger than the event.
            ConfigSection valid = getDocument().mergeDamagedRange(section);
            IRegion refreshed = getDocument().regionOf(valid);
            logger.trace("Damage: {}", refreshed);
            // Carrying the section lets createPresentation style it directly without looking it up
            // again.
            return new HighlightRegion(valid, refreshed);
        } else {
            return new Region(event.getOffset(), event.getLength());
        }
    }

    /**
     * Styles the elements of the document model within the given <code>region</code> while holding the model lock.
     * 
     * @see org.eclipse.jface.text.presentation.IPresentationRepairer#createPresentation(TextPresentation, ITypedRegion)
     * @param presentation presentation receiving the styles
     * @param region document region to be painted
     */
    public void createPresentation(TextPresentation presentation, ITypedRegion region) {
        logger.trace("createPresentation: {}", region);
        if (document instanceof ConfigurationDocument) {
            ConfigurationDocument configurationDocument = (ConfigurationDocument) document;
            // The model lock is held so the model cannot change while it is being walked; it is
            // released in finally, even when styling fails.
            ModelLock sharedLock = configurationDocument.getDocumentModel().getModelLock();
            try {
                sharedLock.acquire("Showing syntax highlighting");
                if (region instanceof HighlightRegion) {
                    HighlightRegion highlight = (HighlightRegion) region;
                    ConfigElement item = highlight.getItem();
                    highlightItem(presentation, configurationDocument, item, null);
                } else if (region.getOffset() == 0 && region.getLength() >= document.getLength()) {
                    highlightItem(presentation, configurationDocument, configurationDocument.getDocumentModel(), null);
                } else {
                    OffsetPosition startPosition = new OffsetPosition(configurationDocument, region.getOffset());
                    OffsetPosition endPosition = new OffsetPosition(
                        configurationDocument, region.getOffset() + region.getLength());
                    ConfigElement range = configurationDocument.getDocumentModel().findSection(
                        startPosition, endPosition, false);
                    // A partial region limits styling to its start and end positions.
                    ConfigurationRange style = new ConfigurationRange(startPosition, endPosition);
                    highlightItem(presentation, configurationDocument, range, style);
                }
            } finally {
                sharedLock.unlock();
            }
        }
    }

    /**
     * Styles the given <code>item</code>:
     * <ul>
     *  <li> An inactive item is painted with {@link #inactiveColor} in italics, and no children are considered;
     *  <li> An item without children is painted with {@link #defaultColor};
     *  <li> Otherwise the children within <code>coloring</code> are styled recursively; only the first and last of
     *   them are still limited to <code>coloring</code>.
     * </ul>
     * 
     * @see #applyStyleRange(TextPresentation, ConfigurationDocument, ConfigElement, Color, Color, int)
     * @see ConfigElement#getChildren()
     * @param presentation window to be decorated with styles
     * @param configurationDocument interface to underlying text document
     * @param item selected for styling
     * @param coloring range to which styling is limited, or null for the whole item
     */
    protected void highlightItem(TextPresentation presentation, ConfigurationDocument configurationDocument,
        ConfigElement item, ConfigurationAction coloring) {
        // Inactive items are styled as a whole and their children are skipped.
        if (item.isInactive()) {
            applyStyleRange(presentation, configurationDocument, item, inactiveColor, null, SWT.ITALIC);
            return;
        }
        
        List<ConfigElement> children = item.getChildren();
        if (!children.isEmpty()) {
            final int startIndex;
            final int endIndex;
            if (coloring != null) {
                // The first child overlapping the range, then the count of children before its
                // end, bound the loop. For example, start 2 and 3 more children give indices 2 to
                // 4, so endIndex is 5.
                startIndex = LocationFactory.findIndex(children, coloring, ConfigurationOption.OVERLAP);
                endIndex = startIndex + LocationFactory.findIndex(
                    children.subList(startIndex, children.size()), coloring, ConfigurationOption.BEFORE);
            } else {
                startIndex = 0;
                endIndex = children.size();
            }
            for (int i = startIndex; i < endIndex; i++) {
                ConfigElement child = children.get(i);
                ConfigurationAction childColoring;
                // Middle children lie fully inside the range, so only the first and last are
                // clipped to it.
                if ((i != startIndex && i != endIndex - 1)) {
                    childColoring = null;
                } else {
                    childColoring = coloring;
                }
                highlightItem(presentation, configurationDocument, child, childColoring);
            }
        }  else {
            applyStyleRange(presentation, configurationDocument, item, defaultColor, null, SWT.NORMAL);
        }
    }

    /**
     * Replaces the style of the region occupied by the given item.
     * 
     * @param presentation window to be decorated with styles
     * @param configurationDocument interface to underlying text document
     * @param item selected for styling
     * @param foreground style font render color
     * @param background style cell background color
     * @param fontStyle style font render attributes
     */
    protected void applyStyleRange(TextPresentation presentation, ConfigurationDocument configurationDocument,
        ConfigElement item, Color foreground, Color background, int fontStyle) {
        try {
            IRegion position = configurationDocument.regionOf(item);
            // The {1} placeholder is not a slf4j {} placeholder and is printed as it stands.
            logger.trace("Style part: {}, position={1}", new Object[] {item, position});
            presentation.replaceStyleRange(new StyleRange(position.getOffset(), position.getLength(),
                foreground, background, fontStyle));
        } catch (ScriptRuntimeException exception) {
            LogUtil.logWarning(logger, exception);
        }
    }
}
