/*
 * Binds a parsed configuration model to this JFace text document. attachModel registers a position
 * category and updater, walks the model to turn each part's line/column locations into
 * OffsetPositions, rebuilds problem markers on the model's resource file, and then listens to the
 * model. The model callbacks (addElement, removeElement, updateElement, updateElementPart) keep
 * positions and markers in step with the text and record the keys of changed elements.
 * processChanges later checks those keys against the session's original model for protected
 * sections whose protection changed. Region, selection and edit helpers convert locations to
 * offsets; replaceText rewrites only the part of a range that differs. The key sets share the
 * pendingKeys monitor, the progress monitor has progressLock, and the damaged-range set guards
 * itself.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IPositionUpdater;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.slf4j.Logger;

import com.ralletix.core.AnnotatedSection;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurableDocument;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.ConfigurationLocation;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.RalletixConfigurationType;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.ConfigurationPart;
import com.ralletix.core.ConfigurationSource;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.InsertResult;
import com.ralletix.core.LocationFactory;
import com.ralletix.core.LocationVisitor;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogLevel;
import com.ralletix.core.LogUtil;
import com.ralletix.core.MessageInfo;
import com.ralletix.core.SchemaIssue;
import com.ralletix.core.Severity;
import com.ralletix.core.Strings;
import com.ralletix.core.TextEdit;

/**
 * Adds configuration metadata to the JFace {@link org.eclipse.jface.text.Document}, allowing configuration parts to be
 * assigned to document positions as well as stored in the configuration model.
 */
public abstract class ConfigurationDocument
    extends Document
    implements ConfigurableDocument
{
    /**
     * Position category in which to store configuration parts.
     */
    protected static final String POSITION_CATEGORY = "__configuration_positions";

    /**
     * Per-document log context; attachModel sets its marker from the model's resource path.
     */
    private final LogContext log = new LogContext(getClass());
    /**
     * Per-class logger cache, filled lazily by getLogger; it has no locking of its own.
     */
    private final Map<Class<?>, Logger> loggers = new HashMap<Class<?>, Logger>();

    /**
     * Final and may be null; isOnline checks for null before casting its device access.
     */
    private final Router router;
    /**
     * Replaced only through setSession, which also recomputes trackedModel.
     */
    private ConfigurationSource session;
    /**
     * Created and registered by attachModel; it stays null until then.
     */
    private IPositionUpdater positionUpdater;
    /**
     * True only while this class deletes markers; each deletion resets it in a finally block, and
     * isUpdatingMarkers exposes it.
     */
    private volatile boolean updatingMarkers = false;
    /**
     * Reset to zero by generateMarkers and raised by updateMarker each time it creates a marker,
     * so after a generation run it holds the number of new markers logged by attachModel and
     * addElement.
     */
    private volatile int markerCount = 0;
    /**
     * Makes addRangeCategory register its position updater at most once.
     */
    private boolean rangeCategoryAdded = false;
    /**
     * Plain flag, only stored and returned by its accessors in this class.
     */
    private boolean documentFlag = false;

    /**
     * Ordered set of sections of the document where tokens were deleted.
     */
    private final Set<ConfigSection> damagedRanges = new LinkedHashSet<ConfigSection>();

    /**
     * Registered in the constructor after super has loaded the session text, so that initial text
     * never reaches the listener.
     */
    private final IDocumentListener documentListener = new DocumentChangeListener(this);

    // key change tracking
    private volatile ConfigurationModel trackedModel;
    /**
     * Keys of elements added or removed since the last processChanges. recordChanges fills it and
     * processChanges drains it. Both key sets are guarded by the pendingKeys monitor.
     */
    private final Set<String> changedKeys = new HashSet<String>();
    /**
     * Keys that processChanges found on protected sections that are gone or protected differently;
     * a key leaves this set once it shows up again in changedKeys.
     */
    private final Set<String> pendingKeys = new HashSet<String>();
    /**
     * Guards progressMonitor, so cancelProgress called from a model callback can reach a
     * processChanges run on another thread.
     */
    private final Object progressLock = new Object();
    /**
     * Non-null only while processChanges runs; cancelProgress sets it canceled.
     */
    private IProgressMonitor progressMonitor;

    /**
     * The text must come from the session in the super call, because Java requires super first;
     * setSession then derives the tracked model from the same session.
     */
    public ConfigurationDocument(Router router, ConfigurationSource session)
    {
        // start with the session's text
        super(session.getText());

        this.router = router;

        // Done before the listener is added, so trackedModel is set before any edit can call
        // recordChanges.
        setSession(session);
        addDocumentListener(documentListener);
    }

    public Router getRouter()
    {
        return router;
    }

    /**
     * Reads the type from the current session, so a session must be set; isValid depends on this.
     */
    public RalletixConfigurationType getConfigurationType()
    {
        return session.getType();
    }

    public ConfigurationSource getSession()
    {
        return session;
    }

    /**
     * The tracked model is the session's original model, or null when there is no session or no
     * original model. A null tracked model makes recordChanges skip recording and processChanges
     * throw.
     */
    protected void setSession(ConfigurationSource session)
    {
        this.session = session;

        if (session == null || session.getOriginalModel() == null)
            trackedModel = null;
        else
            trackedModel = session.getOriginalModel();
    }

    /**
     * One of the two conditions of canGenerateMarkers.
     */
    protected boolean isValid()
    {
        return getConfigurationType().isValidationEnabled();
    }

    /**
     * @return true when the document's router holds a live connection
     */
    public boolean isOnline()
    {
        // The router's device access must be a RouterConnectionManager, otherwise the cast throws
        // ClassCastException.
        return router != null && ((RouterConnectionManager)router.getDeviceAccess()).isConnected();
    }

    /**
     * @return true when the session holds edits made offline that are not on the router yet
     */
    public boolean hasOfflineChanges()
    {
        // False when the session has been cleared by resetDocument.
        return session != null && session.hasPendingEdits();
    }

    public boolean isDocumentFlag()
    {
        return documentFlag;
    }

    protected void setDocumentFlag(boolean documentFlag)
    {
        this.documentFlag = documentFlag;
    }

    /**
     * Attach an already-parsed model, creating positions with update hooks for each element and generating markers for
     * model validation errors
     *
     * @param model The parsed configuration model
     */
    protected void attachModel(ConfigurationModel model)
    {
        // Order matters: the category and updater are registered before addPositions walks the
        // model, old markers are removed before new ones are generated, and the model listener is
        // added last, once positions and markers exist.
        log.setMarker(LogUtil.createMarker(model.getResourcePath()));
        addPositionCategory(POSITION_CATEGORY);
        positionUpdater = new ConfigurationPositionUpdater(this);
        addPositionUpdater(positionUpdater);

        // The model must also be an AnnotatedSection, otherwise the cast throws.
        addPositions((AnnotatedSection)model);

        if (canGenerateMarkers()) {
            removeAllMarkers();
            generateMarkers(model, null);
            // markerCount was reset by generateMarkers, so this logs only the markers created in
            // this run.
            getLogContext().info("{} markers generated", Integer.valueOf(markerCount));
        }

        model.addListener(this);
    }

    /**
     * Both ends go through getOffset. An end before the start gives a negative length, which get
     * rejects with BadLocationException.
     */
    public String getText(ConfigurationLocation start, ConfigurationLocation end)
        throws BadLocationException
    {
        int startOffset = getOffset(start);
        int endOffset = getOffset(end);
        return get(startOffset, endOffset - startOffset);
    }

    /**
     * Depth-first: each part gets its positions before its children do.
     */
    private void addPositions(ConfigurationPart part)
    {
        addPositionForPart(part);
        for (ConfigurationPart child : part.getChildParts())
        {
            addPositions(child);
        }
    }

    /**
     * Only parts with both a start and an end are handled. A location that is already an
     * OffsetPosition is kept and the other one is created. setPositions runs, and true is
     * returned, only if at least one position is new. For example, an OffsetPosition start with a
     * plain line/column end creates only the end and passes both ends.
     */
    private boolean addPositionForPart(ConfigurationPart part)
    {
        boolean result = false;
        if (part.getStart() != null && part.getEnd() != null)
        {
            OffsetPosition startPosition;
            if ((startPosition = asPosition(part.getStart())) == null)
            {
                startPosition = createPosition(part.getStart());
                result = true;
            }

            OffsetPosition endPosition;
            if ((endPosition = asPosition(part.getEnd())) == null)
            {
                endPosition = createPosition(part.getEnd());
                result = true;
            }

            if (result)
            {
                part.setPositions(startPosition, endPosition, false);
                log.trace("Added position for part: {}", part);
            }
        }

        return result;
    }

    /**
     * Length is end offset minus start offset. For example, positions at 40 and 55 give Region(40,
     * 15).
     */
    public IRegion regionOf(ConfigurationAction part)
    {
        OffsetPosition startPosition = toPosition(part.getStart());
        OffsetPosition endPosition = toPosition(part.getEnd());

        if (startPosition == null || endPosition == null)
            throw new ScriptRuntimeException(this, part);

        int startOffset = startPosition.getOffset();
        return new Region(startOffset, endPosition.getOffset() - startOffset);
    }

    public IRegion sectionRegion(ConfigSection section, boolean skipAnnotation)
    {
        List<ConfigElement> elements;

        // unless the skipAnnotation flag is set, start at the first leading element
        ConfigurationLocation startRef = section.getStart();
        if (!skipAnnotation && !(elements = section.getLeadingElements()).isEmpty())
            startRef = elements.get(0).getStart();

        OffsetPosition start = lineStartOf(toPosition(startRef));
        OffsetPosition end = lineEndOf(toPosition(section.getEnd()));
        int startOffset = start.getOffset();
        return new Region(startOffset, end.getOffset() - startOffset);
    }

    /**
     * Return the beginning of pos line if only blanks precede <code>pos</code> on it, otherwise <code>pos</code>.
     */
    private OffsetPosition lineStartOf(OffsetPosition pos)
    {
        OffsetPosition result = pos;
        // Column 1 of the same line, converted to an offset through createPosition.
        OffsetPosition newResult = toPosition(new LocationFactory(pos.getLine(), 1));

        try
        {
            // Takes the text between the line start and pos. If it trims to empty, the line start
            // is used. On a bad location the error is logged and pos is kept.
            String priorLine = get(newResult.getOffset(), pos.getOffset() - newResult.getOffset());
            if (priorLine.trim().length() == 0)
                result = newResult;
        }
        catch (BadLocationException e)
        {
            LogUtil.logError(log, e);
        }
        return result;
    }

    /**
     * Return the beginning of the next line if only blanks follow <code>pos</code> on its line, otherwise
     * <code>pos</code>.
     */
    private OffsetPosition lineEndOf(OffsetPosition pos)
    {
        OffsetPosition result = pos;

        try {
            // Column 1 of the next line. The trailer runs from pos to there, including the line
            // delimiter, which trim removes, so only blanks and the delimiter count as empty.
            OffsetPosition newResult = toPosition(new LocationFactory(pos.getLine() + 1, 1));
            String trailer = get(pos.getOffset(), newResult.getOffset() - pos.getOffset());
            if (trailer.trim().length() == 0)
                result = newResult;
        }
        catch (BadLocationException e)
        {
            LogUtil.logError(log, e);
        }

        return result;
    }

    /**
     * Reuses a location that already is an OffsetPosition; otherwise it builds a new one from its
     * line and column.
     */
    private OffsetPosition toPosition(ConfigurationLocation cl)
    {
        if (cl instanceof OffsetPosition)
            return (OffsetPosition)cl;
        else
            return createPosition(cl);
    }

    /**
     * Returns null for plain locations; callers use this to test whether a location already has a
     * position.
     */
    private static OffsetPosition asPosition(ConfigurationLocation cl)
    {
        if (cl instanceof OffsetPosition)
            return (OffsetPosition)cl;
        else
            return null;
    }

    private OffsetPosition createPosition(ConfigurationLocation loc)
    {
        int offset;
        try {
            offset = getLineOffset(loc.getLine() - 1) + loc.getColumn() - 1;
        } catch (BadLocationException e) {
            getLogContext().debug("{}: {}", loc, e);
            offset = 0;
        }
        return new OffsetPosition(this, offset);
    }

    /**
     * Same arithmetic as createPosition, but a bad line is passed on to the caller instead of
     * being mapped to 0.
     */
    public int getOffset(ConfigurationLocation loc)
        throws BadLocationException
    {
        return getLineOffset(loc.getLine() - 1) + loc.getColumn() - 1;
    }

    /**
     * Returns null when the marker maps to no element. If the element's message is itself a
     * configuration part, that part's region is used. A section uses the start-of-section
     * selection, and any other element uses its own region. The length is raised to at least 1, so
     * a zero-width span still gives a one-character region.
     */
    public IRegion getMarkerRegion(IMarker marker)
    {
        IRegion markerRegion = null;
        ConfigElement configPart;
        if ((configPart = getMarkerElement(marker)) != null)
        {
            MessageInfo problem;
            if ((problem = configPart.getMessage()) instanceof ConfigurationPart)
                markerRegion = regionOf((ConfigurationPart)problem);
            else
            {
                if (configPart.isSection())
                    markerRegion = SectionSelectMode.START_OF_SECTION.regionToSelect((ConfigSection)configPart, this, null);
                else
                    markerRegion = regionOf((ConfigurationPart)configPart);
            }

            markerRegion = new Region(markerRegion.getOffset(), Math.max(markerRegion.getLength(), 1));
        }

        return markerRegion;
    }

    public ConfigElement getMarkerElement(IMarker marker)
    {
        // message-id is written by updateMarker; a marker without it yields -1, which findElement
        // treats as no message filter.
        String locString = (String)marker.getAttribute("configuration-location", null);
        int messageId = ((Integer)marker.getAttribute("message-id", -1)).intValue();
        ConfigElement configPart = null;
        if (locString != null)
            configPart = findElement(locString, messageId);

        return configPart;
    }

    /**
     * Returns null before a model is available. The first findParts lookup passes false and the
     * second, used only if the first finds nothing, passes true. Without a message id the first
     * found section wins. Otherwise each found section is searched for an element carrying that
     * message id, and the first match wins, falling back to the first section.
     */
    final ConfigElement findElement(String locString, int messageId)
    {
        ConfigElement configPart = null;
        ConfigurationModel model;
        if ((model = getDocumentModel()) == null)
            return null; // not initialized

        List<ConfigSection> foundParts = model.findParts(locString, false);
        if (foundParts.isEmpty())
            foundParts = getDocumentModel().findParts(locString, true);

        if (foundParts.isEmpty())
            log.warn("No matching part found for marker at: {}", locString);
        else {
            configPart = foundParts.get(0);
            if (messageId >= 0)
                for (ConfigSection scriptSection : foundParts)
                {
                    ConfigElement match;
                    if ((match = scriptSection.findByMessageId(messageId)) != null)
                    {
                        configPart = match;
                        break;
                    }
                }
        }
        return configPart;
    }

    /**
     * The event offset is where the change begins in the updated text.
     */
    public ConfigurationLocation startPositionOf(DocumentEvent event)
    {
        return new OffsetPosition(this, event.getOffset());
    }

    /**
     * Returns null without a model; otherwise the model resolves the element at a fresh position
     * for the offset.
     */
    public ConfigElement findElementAt(int offset)
    {
        ConfigElement result = null;
        ConfigurationModel model;
        if ((model = getDocumentModel()) == null)
            return result;
        else
        {
            int startOffset = offset;
            OffsetPosition searchLocation = new OffsetPosition(this, startOffset);
            return getDocumentModel().getElementAt(searchLocation);
        }
    }

    /**
     * End of the inserted text: inserting "abc" at offset 10 gives 13. A null text, as for a pure
     * deletion, gives the start offset.
     */
    public ConfigurationLocation endPositionOf(DocumentEvent event)
    {
        ConfigurationLocation startPosition;
        if (event.getText() != null)
            startPosition = new OffsetPosition(this, event.getOffset() + event.getText().length());
        else
            startPosition = startPositionOf(event);
        return startPosition;
    }

    /**
     * Throws BadLocationException rather than returning null when no model is parsed. The insert
     * point search for a ConfigSection decides which section owns the offset.
     */
    public ConfigSection sectionAt(int offset, boolean afterAnnotation)
        throws BadLocationException
    {
        OffsetPosition searchOffset = new OffsetPosition(this, offset);
        ConfigurationModel model;
        if ((model = getDocumentModel()) == null)
            throw new BadLocationException("Missing parsed configuration");

        InsertResult<ConfigSection> inserter = model.findInsertPoint(searchOffset, ConfigSection.class, false);
        if (inserter.getTarget().isSection())
        {
            ConfigSection result = (ConfigSection)inserter.getTarget();
            // An offset before a section target belongs to that section.
            if (ConfigurationOption.BEFORE == inserter.getRelativeLocation())
            {
                return result;
            }

            // An insert point on the first line also resolves to the target section itself.
            if (inserter.getInsertPoint().getLine() == 1)
            {
                return result;
            }

            // With afterAnnotation, an offset just after a section whose preceding element is one
            // of the container's annotations resolves to that annotation.
            if (afterAnnotation && ConfigurationOption.AFTER == inserter.getRelativeLocation())
            {
                ConfigElement previousPart = inserter.getTarget().getPrevious();
                if (((ConfigSection)inserter.getContainer()).getAnnotations().contains(previousPart))
                    return (ConfigSection)previousPart;
            }
        }

        // Fallback for offsets after a non-section target: with afterAnnotation and an insert line
        // above 0, the container's first annotation is used if it has any.
        if (afterAnnotation && ConfigurationOption.AFTER == inserter.getRelativeLocation()
                && inserter.getInsertPoint().getLine() > 0)
        {
            List<ConfigElement> annotations;
            if (!(annotations = ((ConfigSection)inserter.getContainer()).getAnnotations()).isEmpty())
                return (ConfigSection)annotations.get(0);
        }

        // Otherwise the enclosing container is the result.
        return (ConfigSection)inserter.getContainer();
    }


    /**
     * The region from getLineInformationOfOffset excludes the line delimiter, so the returned text
     * has no trailing newline.
     */
    public String getLineText(int offset)
        throws BadLocationException
    {
        IRegion region = getLineInformationOfOffset(offset);
        return get(region.getOffset(), region.getLength());
    }

    /**
     * The start section is looked up with afterAnnotation only when the range holds non-whitespace
     * text. A range ending exactly at a line start is shortened by one, so that line is not
     * included. For example, offset 10 and length 5, with a line starting at 15, looks up the end
     * section at 14. The result is a new mutable list copied from the model's list.
     */
    protected List<ConfigSection> getSectionsInRange(int offset, int length)
        throws BadLocationException
    {
        ConfigSection start = sectionAt(offset, !Strings.isWhitespace(get(offset, length)));
        int lineOfEndOffset = getLineOfOffset(offset + length);
        if (length > 0 && getLineOffset(lineOfEndOffset) == offset + length)
            length--; // a range ending at the start of a line does not include that line
        ConfigSection end = sectionAt(offset + length, false);
        List<? extends ConfigSection> foundParts = getDocumentModel().getSectionsBetween(start, end);
        ArrayList<ConfigSection> foundSections = new ArrayList<ConfigSection>(foundParts.size());
        foundSections.addAll(foundParts);
        return foundSections;
    }

    /**
     * BEFORE uses the target's start, but keeps the insert column when it lies left of that start.
     * For example, a target at column 9 and an insert column of 5 give column 5 on the target's
     * line. AFTER uses the target's end, OVERLAP combines the target start with the insert point,
     * and any other value throws IllegalStateException.
     */
    protected int getInsertOffset(InsertResult<? extends ConfigElement> result)
        throws BadLocationException
    {
        ConfigElement oldPart = result.getTarget();
        ConfigurationOption option = result.getRelativeLocation();
        ConfigurationLocation insertPoint = result.getInsertPoint();
        ConfigurationLocation offsetLoc;
        switch (option)
        {
            case BEFORE:
                if (insertPoint.getColumn() < oldPart.getStart().getColumn())
                    offsetLoc = new LocationFactory(oldPart.getStart().getLine(), insertPoint.getColumn());
                else
                    offsetLoc = oldPart.getStart();
                break;

            case AFTER:
                offsetLoc = oldPart.getEnd();
                break;

            case OVERLAP:
                offsetLoc = LocationFactory.combine(oldPart.getStart(), insertPoint);
                break;

            default:
                throw new IllegalStateException(String.format("Unexpected RelativeLocation in insert point: %s", option));
        }
        return getOffset(offsetLoc);
    }

    /**
     * Length is end minus start, so end must not precede start.
     */
    protected TextSelection textSelection(int start, int end)
    {
        return new TextSelection(this, start, end - start);
    }

    protected TextSelection selectionFor(ConfigurationAction part)
    {
        IRegion region = regionOf(part);
        return new TextSelection(this, region.getOffset(), region.getLength());
    }

    /**
     * Subclasses decide how a range becomes the current selection.
     */
    public abstract ITextSelection selectRange(int start, int end);

    /**
     * Apply the series of text edits from last to first, merging overlapping edits of the same owner.
     *
     * @param edits A one or more text edits, in any order
     */

    public void applyEdits(TextEdit... edits)
        throws BadLocationException
    {
        // The natural order of TextEdit is reversed. The merge below compares each edit's start
        // with the end of the edit after it, so it relies on this descending order.
        List<TextEdit> mergedEdits;
        Collections.sort(mergedEdits = new ArrayList<TextEdit>(Arrays.asList(edits)));
        Collections.reverse(mergedEdits);

        // Neighbouring edits with the identical owner (compared by reference) merge when the
        // second one's end is not before the first one's start. The merged edit runs from the
        // second's start to the first's end. The index is not advanced after a merge, so chains
        // collapse into one edit. For example, owner X edits at 10–20 and 5–12 become one edit at
        // 5–20.
        for (int i = 0; i < mergedEdits.size() - 1; )
        {
            TextEdit first = mergedEdits.get(i);
            TextEdit second = mergedEdits.get(i + 1);
            if (first.getOwner() == second.getOwner())
            {
                ConfigurationOption op = LocationFactory.compare(second.getEnd().getLocation(),
                                                                         first.getStart().getLocation());
                if (ConfigurationOption.BEFORE != op)
                {
                    mergedEdits.remove(i + 1);
                    mergedEdits.set(i, new TextEdit(first.getOwner(), second.getStart(), first.getEnd()));
                    continue;
                }
            }
            i++;
        }

        // Each edit starts at the earlier of its start location and its start's own start. A
        // column past the line end is pulled back to one past the last character: on a line of
        // length 8, column 15 becomes 9. The text is then built for that point and replaces up to
        // the end location. When the start has a section, the spanned section is passed to
        // addElement for positions, markers and change tracking.
        for (TextEdit replacement : mergedEdits)
        {
            ConfigurationLocation insertPoint = replacement.getStart().getLocation();
            if (LocationFactory.compare(insertPoint, replacement.getStart().getStart()) != ConfigurationOption.BEFORE)
            {
                insertPoint = replacement.getStart().getStart();
            }
            // if the column of the insertPoint is past the end of the line, correct it
            IRegion lineRegion = getLineInformation(insertPoint.getLine() - 1);
            if (insertPoint.getColumn() - 1 > lineRegion.getLength())
                insertPoint = new LocationFactory(insertPoint.getLine(), lineRegion.getLength() + 1);

            int offset = getOffset(insertPoint);
            String text = replacement.getText(insertPoint);
            replaceText(offset, getOffset(replacement.getEnd().getLocation()) - offset, text);
            if (replacement.getStart().getSection() != null)
                addElement(replacement.getStart().getSection().spanTo(replacement.getEnd().getSection()));
        }

    }

    /**
     * Same start choice, column clamp and replacement as one pass of applyEdits, but for a single
     * edit and without updating positions or markers through addElement.
     */
    private void applyEdit(TextEdit edit)
        throws BadLocationException
    {
        ConfigurationLocation insertPoint = edit.getStart().getLocation();
        if (LocationFactory.compare(insertPoint, edit.getStart().getStart()) != ConfigurationOption.BEFORE)
        {
            insertPoint = edit.getStart().getStart();
        }
        // if the column of the insertPoint is past the end of the line, correct it
        IRegion lineRegion = getLineInformation(insertPoint.getLine() - 1);
        if (insertPoint.getColumn() - 1 > lineRegion.getLength())
            insertPoint = new LocationFactory(insertPoint.getLine(), lineRegion.getLength() + 1);

        int offset = getOffset(insertPoint);
        String text = edit.getText(insertPoint);
        replaceText(offset, getOffset(edit.getEnd().getLocation()) - offset, text);
    }

    /**
     * Same descending sort and same-owner merge as applyEdits; it returns the merged list instead
     * of applying it.
     */
    private static List<TextEdit> normalizeEdits(TextEdit[] edits)
    {
        List<TextEdit> mergedEdits;
        Collections.sort(mergedEdits = new ArrayList<TextEdit>(Arrays.asList(edits)));
        Collections.reverse(mergedEdits);

        for (int i = 0; i < mergedEdits.size() - 1; )
        {
            TextEdit first = mergedEdits.get(i);
            TextEdit second = mergedEdits.get(i + 1);
            if (first.getOwner() == second.getOwner())
            {
                ConfigurationOption op = LocationFactory.compare(second.getEnd().getLocation(),
                                                                         first.getStart().getLocation());
                if (ConfigurationOption.BEFORE != op)
                {
                    mergedEdits.remove(i + 1);
                    mergedEdits.set(i, new TextEdit(first.getOwner(), second.getStart(), first.getEnd()));
                    continue;
                }
            }
            i++;
        }
        return mergedEdits;
    }

    private ConfigurationLocation clampToLine(ConfigurationLocation loc)
        throws BadLocationException
    {
        IRegion lineRegion = getLineInformation(loc.getLine() - 1);
        if (loc.getColumn() - 1 > lineRegion.getLength())
            return new LocationFactory(loc.getLine(), lineRegion.getLength() + 1);
        else
            return loc;
    }

    /**
     * Replaces the specified range of characters in the document with the provided text. The common prefix and suffix
     * of the old and new text are left untouched, only the differing middle part is replaced.
     *
     * @param offset The beginning offset of the text to replace (replacement will begin at this position in the text)
     * @param length The number of characters to replace
     * @param text   The full replacement text
     */
    public void replaceText(int offset, int length, String text)
        throws BadLocationException
    {
        // The prefix loop moves the offset forward and shrinks the length for each matching
        // leading character. The suffix loop is capped at maxDiff minus the prefix, so prefix and
        // suffix never overlap in the shorter string. For example, replacing "value=10;" with
        // "value=12;" finds a prefix of 7 and a suffix of 1, so only replace(offset + 7, 1, "2")
        // runs. This keeps the replaced range small, so fewer positions fall inside it.
        int suffixDiff, prefixDiff;
        int maxDiff = Math.min(text.length(), length);
        String original = get(offset, length);
        for (prefixDiff = 0; prefixDiff < maxDiff; prefixDiff++)
        {
            if (original.charAt(prefixDiff) != text.charAt(prefixDiff))
                break;
            offset++;
            length--;
        }
        for (suffixDiff = 0; suffixDiff < maxDiff - prefixDiff; suffixDiff++)
        {
            if (original.charAt(original.length() - suffixDiff - 1) != text.charAt(text.length() - suffixDiff - 1))
                break;
            length--;
        }
        replace(offset, length, text.substring(prefixDiff, text.length() - suffixDiff));
    }

    /**
     * Clear the range covering the whole document
     */
    protected void clearDocumentPositions()
    {
        // Covers offset 0 through the current length, the whole text.
        clearRange(new OffsetPosition(this, 0), new OffsetPosition(this, getLength()));
    }

    /**
     * Remove all positions in the given range.
     *
     * @param start Start of range to clear
     * @param end   End of range to clear
     */
    protected abstract void clearRange(ConfigurationLocation start, ConfigurationLocation end);

    /**
     * Remove the markers of the removed part and its children and record the change.
     *
     * @param removedElement The part that was removed and may have had markers
     */
    public void removeElement(ConfigElement removedElement)
    {
        // A running processChanges is canceled first because the key set is about to change. The
        // markers of the element and its children are then cleared, its own marker id is dropped,
        // and the keys of the element and all its descendants are recorded.
        cancelProgress();
        clearMarkers(removedElement);
        if (removedElement instanceof AnnotatedSection)
            ((AnnotatedSection)removedElement).removeProperty("marker-id");

        recordChanges(removedElement.flatten());
    }

    /**
     * Cancels a running processChanges, creates positions for the new parts, then generates
     * markers. The progress monitor comes from the element's ProgressMonitor property, which may
     * be null, and the marker count is logged only when a monitor was supplied. The keys of all
     * flattened elements are recorded last.
     */
    public void addElement(ConfigElement addedSection)
    {
        cancelProgress();

        addPositions((AnnotatedSection)addedSection);
        if (canGenerateMarkers())
        {
            IProgressMonitor newProgressMonitor = (IProgressMonitor)((AnnotatedSection)addedSection)
                .getProperty("ProgressMonitor", true);
            generateMarkers(addedSection, newProgressMonitor);
            if (newProgressMonitor != null)
                getLogContext().info("{} markers generated", Integer.valueOf(markerCount));
        }

        recordChanges(addedSection.flatten());
    }

    /**
     * Only positions for locations not yet converted are added; markers and key tracking are left
     * alone.
     */
    public void updateElement(ConfigElement originalSection, ConfigurationLocation insertPoint)
    {
        addPositions((AnnotatedSection)originalSection);
    }

    /**
     * The parent's positions are also created when it is a part whose start or end is not yet an
     * OffsetPosition.
     */
    public void updateElementPart(ConfigElement updatedPart, ConfigurationLocation insertPoint)
    {
        addPositions((AnnotatedSection)updatedPart);
        ConfigElement parent;

        if ((parent = updatedPart.getParent()) != null && parent.isPart())
            addPositionForPart((ConfigurationPart)parent);
    }

    /**
     * Only AnnotatedSections carry markers; updateMarker resolves the file itself when given null.
     */
    public void refreshMarker(ConfigElement refreshedPart)
    {
        if (canGenerateMarkers() && refreshedPart instanceof AnnotatedSection)
            updateMarker((AnnotatedSection)refreshedPart, null);
    }

    /**
     * Does nothing here; subclasses may override.
     */
    public void onSectionChanged(ConfigSection oldChange)
    {
    }

    /**
     * Does nothing here; subclasses may override.
     */
    public void onDocumentChanged()
    {
    }

    /**
     * Requires validation to be enabled and the model to have a resource path; getDocumentModel
     * must not be null here.
     */
    protected boolean canGenerateMarkers()
    {
        return (isValid() && getDocumentModel().getResourcePath() != null);
    }

    /**
     * Handles three cases. An element with a severity gets or keeps one marker, whose attributes
     * are rewritten only when its message id changes. A root with no severity anywhere in its tree
     * clears every problem marker of the file. Any other element without severity loses its own
     * marker. A stored marker id whose marker no longer exists is cleared first. A CoreException
     * is logged as a warning and not passed on.
     */
    private void updateMarker(AnnotatedSection annotationCandidate, IFile f)
    {
        try
        {
            if (f == null)
                f = RouterFileUtils.getResourceFile(getDocumentModel().getResourcePath());

            IMarker marker = null;

            Long markerId = (Long)annotationCandidate.getProperty("marker-id", true);
            if (markerId != null && (marker = f.findMarker(markerId.longValue())) == null)
                annotationCandidate.setProperty("marker-id", null);

            if (annotationCandidate.getSeverity() != Severity.NONE)
            {
                // Translates the element's severity into the marker severity value.
                int severity = Severities.toMarkerSeverity(annotationCandidate.getSeverity());

                MessageInfo problem = annotationCandidate.getMessage();
                int messageId = -1;
                // A new marker starts with messageId -1, so its attributes get written unless the
                // problem id is also -1.
                if (marker == null)
                {
                    marker = f.createMarker("com.ralletix.ui.configuration-problem");
                    markerCount++;
                    annotationCandidate.setProperty("marker-id", Long.valueOf(marker.getId()));
                    log.debug("Add marker id {} to {}", Long.valueOf(marker.getId()),
                                    annotationCandidate.toString() + annotationCandidate.hashCode());
                }
                else
                    messageId = ((Integer)marker.getAttribute("message-id", -1)).intValue();

                // only reset the marker attributes when the message changes
                if (problem.id() != messageId)
                {
                    Map<String, Object> markerAttributes;
                    MarkerAttributes.populateMessageAttributes(markerAttributes = new HashMap<String, Object>(8), problem);
                    markerAttributes.put(IMarker.SEVERITY, severity);
                    markerAttributes.put(IMarker.TRANSIENT, true);
                    MarkerAttributes.populateConfigurationLocation(markerAttributes, annotationCandidate);
                    markerAttributes.put("message-id", problem.id());
                    markerAttributes.put("validation-source", problem.getActionType().name());
                    SchemaIssue schemaIssue;
                    if (problem instanceof SchemaIssue)
                    {
                        if ((schemaIssue = (SchemaIssue)problem).getSchemaNode() != null)
                            markerAttributes.put("schema-path", schemaIssue.getSchemaNode().getPath());
                    }
                    marker.setAttributes(markerAttributes);
                }
            }
            else if (annotationCandidate.isRootPart() && annotationCandidate.getTotalSeverity() == Severity.NONE)
            {
                // remove all problem markers of the file
                IMarker[] markers;
                if ((markers = f.findMarkers("com.ralletix.ui.configuration-problem", true, 2)).length > 0) {
                    // When the workspace tree is locked, deletion is skipped with a warning, but
                    // the marker id property is still removed.
                    if (!f.getWorkspace().isTreeLocked()) {
                        updatingMarkers = true;
                        try
                        {
                            f.deleteMarkers("com.ralletix.ui.configuration-problem", true, 2);
                        }
                        finally
                        {
                            updatingMarkers = false;
                        }
                    } else
                        log.warn("Failed to remove all validation markers from file {} - resource tree was locked", f);
                }
                annotationCandidate.removeProperty("marker-id");
            }
            else
            {
                if (marker == null)
                    return;

                // Same locked-tree rule for a single marker; the element's marker id is cleared
                // even when the deletion was skipped.
                if (!f.getWorkspace().isTreeLocked())
                {
                    updatingMarkers = true;
                    try
                    {
                        marker.delete();
                    } finally
                    {
                        updatingMarkers = false;
                    }
                } else
                    log.warn("Failed to remove validation marker from file {} - resource tree was locked", f);
                annotationCandidate.setProperty("marker-id", null);
            }
        } catch (CoreException e)
        {
            RalletixUi.log(log, LogLevel.WARN, e);
        }
    }


    /**
     * Create markers for the validation problems of an element and its children in a workspace operation.
     *
     * @param m The element to validate
     */
    private void generateMarkers(ConfigElement m, IProgressMonitor parentProgressMonitor)
    {
        // Resets markerCount, splits the caller's monitor into 3 units, and gives 2 of them to a
        // workspace run scoped to the file with AVOID_UPDATE. A CoreException is rethrown as a
        // UiException naming the file and the formatted error.
        markerCount = 0;
        SubMonitor progressMonitor = SubMonitor.convert(parentProgressMonitor, 3);
        IFile f = RouterFileUtils.getResourceFile(getDocumentModel().getResourcePath());
        SaveWorkspaceRunnable markerSaver = new SaveWorkspaceRunnable(this, m, f);
        try
        {
            f.getWorkspace().run(markerSaver, f, IWorkspace.AVOID_UPDATE, progressMonitor.newChild(2));
        } catch (CoreException e)
        {
            throw new UiException(UiMessage.UPDATE_VALIDATION_MARKERS_FAILURE, e,
                                new Object[]{f, ExceptionFormatter.format(e)});
        }
        progressMonitor.done();
    }

    /**
     * Validate a configuration part and its children, creating markers for any validation errors
     *
     * @param child   The configuration part to validate
     * @param targetF The file (resource) to be associated to the markers
     */
    void validateElement(ConfigElement child, IFile targetF, LocationVisitor mvc)
    {
        // Depth-first. The visitor sees each annotated element's start before its marker is
        // updated, and children are visited whether or not their parent is an AnnotatedSection.
        if (child instanceof AnnotatedSection)
        {
            if (mvc != null)
                mvc.visit(child.getStart());
            updateMarker((AnnotatedSection)child, targetF);
        }

        for (ConfigElement grandchild : child.getChildren())
            validateElement(grandchild, targetF, mvc);
    }

    /**
     * Remove all markers associated to parts in the model.
     *
     * @param docModel The model for which markers are cleared.
     */
    private void clearMarkers(ConfigElement docModel)
    {
        // Runs only while markers can be generated. An element's stored marker is deleted while
        // holding the ProblemMarkerAnnotation class lock, with updatingMarkers set. Children are
        // then cleared recursively. The element's marker-id property is left as is; removeElement
        // drops it for the top element only.
        if (canGenerateMarkers())
        {
            if (docModel instanceof AnnotatedSection)
            {
                AnnotatedSection section = (AnnotatedSection)docModel;
                Long markerId;
                if ((markerId = (Long)section.getProperty("marker-id", true)) != null)
                {
                    IFile f = RouterFileUtils.getResourceFile(getDocumentModel().getResourcePath());
                    try
                    {
                        IMarker marker;
                        if ((marker = f.findMarker(markerId.longValue())) != null)
                        {
                            updatingMarkers = true;
                            try
                            {
                                log.debug("Deleting marker on {}",
                                                docModel.toString() + docModel.hashCode());
                                synchronized (ProblemMarkerAnnotation.class)
                                {
                                    marker.delete();
                                }
                            }
                            finally
                            {
                                updatingMarkers = false;
                            }
                        }
                        else
                            log.debug("No marker on {}",
                                            docModel.toString() + docModel.hashCode());
                    }
                    catch (CoreException e)
                    {
                        RalletixUi.log(log, LogLevel.WARN, e);
                    }
                }
                else
                    log.debug("No marker id on {}",
                                docModel.toString() + docModel.hashCode());
            }
            for (ConfigElement c : docModel.getChildren())
            {
                log.debug("Clear child validation markers {}",
                                c.toString() + c.hashCode());
                clearMarkers(c);
            }
        }
        else
            log.debug("Not generating markers {}",
                            docModel.getKey() + "/" + docModel.hashCode());
    }

    /**
     * Deletes every problem marker on the file. If that fails, the error is logged and the method
     * returns, and updatingMarkers is reset in finally in both cases.
     */
    protected void removeAllMarkers()
    {
        if (canGenerateMarkers())
        {
            IFile f = RouterFileUtils.getResourceFile(getDocumentModel().getResourcePath());
            try
            {
                updatingMarkers = true;
                f.deleteMarkers("com.ralletix.ui.configuration-problem", true, 2);
            } catch (CoreException e)
            {
                RalletixUi.log(log, LogLevel.WARN, e);
                return;
            } finally
            {
                updatingMarkers = false;
            }
        }
    }

    /**
     * Reports whether a marker deletion by this document is in progress.
     */
    final boolean isUpdatingMarkers()
    {
        return updatingMarkers;
    }

    /**
     * Lets other classes in this package set the flag around their own marker work.
     */
    final void setUpdatingMarkers(boolean value)
    {
        updatingMarkers = value;
    }

    /**
     * May return null before parsing; findElement, findElementAt, sectionAt and updateRange check
     * for that.
     */
    public abstract ConfigurationModel getDocumentModel();

    /**
     * Builds a message for a part that has no position. While the model root itself is still a
     * plain location, it reports that positions are not calculated yet; otherwise it names the
     * part.
     */
    String describeMissing(ConfigurationAction part)
    {
        String ruleName = "Configuration position not found for ";
        // the root has no position yet
        if (asPosition(getDocumentModel().getStart()) == null)
            ruleName = "Configuration positions not calculated yet";
        else
        {
            if (part instanceof ConfigurationPart)
                ruleName += ((ConfigurationPart)part).describe();
            else
                ruleName += part.toString();
        }
        return ruleName;
    }

    protected LogContext getLogContext()
    {
        return log;
    }

    /**
     * Creates one LogContext per class on first use, with this document's marker, and caches it; a
     * LogContext must therefore be a Logger.
     */
    protected Logger getLogger(Class<?> eventListener)
    {
        Logger itemLog;
        if ((itemLog = loggers.get(eventListener)) == null)
        {
            loggers.put(eventListener, itemLog = new LogContext(eventListener, MarkerUtil.documentMarker(this)));
        }

        return itemLog;
    }

    @Override
    public IRegion getLineInformation(int line)
        throws BadLocationException
    {
        try
        {
            return super.getLineInformation(line);
        } catch (BadLocationException e)
        {
            if (Strings.isEmpty(e.getMessage()))
            {
                BadLocationException wrapper = new BadLocationException(String.format("Line %d out of range 0-%d", Integer.valueOf(line), Integer.valueOf(getNumberOfLines())));
                wrapper.initCause(e);
                throw wrapper;
            }
            else
                throw e;
        }
    }

    /**
     * Store a section in which tokens were removed since the last parse
     */
    protected void addDamagedRange(ConfigSection range)
    {
        // The set keeps insertion order and ignores a section that is already stored.
        synchronized (damagedRanges)
        {
            damagedRanges.add(range);
        }
    }

    /**
     * Record the section holding a changed range as damaged, until the next refresh merges it.
     *
     * @param start Start of the changed range
     * @param end   End of the changed range
     */
    public void updateRange(ConfigurationLocation start, ConfigurationLocation end)
    {
        // Does nothing without a model; otherwise the section spanning both locations is stored as
        // damaged.
        ConfigurationModel model;
        if ((model = getDocumentModel()) != null)
            addDamagedRange(model.findSection(start, end, false));
    }

    /**
     * Walks the stored ranges in insertion order and drops any whose start or end was deleted. The
     * first range that toAdd merges into is removed from the set and returned. If none accepts it,
     * toAdd itself is returned and the set does not keep it.
     */
    public ConfigSection mergeDamagedRange(ConfigSection toAdd)
    {
        synchronized (damagedRanges)
        {
            for (Iterator<ConfigSection> iterator = damagedRanges.iterator(); iterator.hasNext(); )
            {
                ConfigSection range;
                if ((range = iterator.next()).getStart().isDeleted()
                        || range.getEnd().isDeleted())
                    iterator.remove(); // forget about out-of-date ranges
                else if (toAdd.mergeInto(range))
                {
                    iterator.remove();
                    log.trace("Damaged range increased from {} to {}", toAdd, range);
                    return range;
                }
            }
            return toAdd;
        }
    }

    /**
     * Does nothing here; subclasses may override.
     */
    public void onModelChanged()
    {
    }

    /**
     * Affects only a processChanges run in progress, since the monitor is null otherwise.
     */
    private void cancelProgress()
    {
        synchronized (progressLock)
        {
            if (progressMonitor != null)
                progressMonitor.setCanceled(true);
        }
    }

    /**
     * Recorded only while a tracked model exists. Duplicate keys collapse in the set, and the
     * pendingKeys monitor also guards changedKeys.
     */
    private void recordChanges(List<ConfigElement> changed)
    {
        if (trackedModel != null)
            synchronized (pendingKeys)
            {
                for (Iterator<ConfigElement> cpIterator = changed.iterator(); cpIterator.hasNext(); )
                {
                    ConfigElement cp = cpIterator.next();
                    changedKeys.add(cp.getKey());
                }
            }
    }

    /**
     * Requires a tracked model. Pending keys that changed again are dropped first; if any pending
     * keys remain, it returns true without checking. Otherwise keys are checked in sorted order
     * against the tracked model under a cancelable monitor, and nested keys are skipped. For
     * example, "net", "net wan", "net wan mtu" and "system" check only "net" and "system". It
     * returns whether any protected key is pending.
     */
    final boolean processChanges(IProgressMonitor upstreamMonitor)
    {
        if (trackedModel == null)
            throw new IllegalStateException(String.format("Not tracking protection changes %s", getDocumentModel()));

        synchronized (pendingKeys)
        {
            pendingKeys.removeAll(changedKeys);
            if (!pendingKeys.isEmpty())
                return true;

            synchronized (progressLock)
            {
                // Stored under progressLock so cancelProgress can cancel it; sized to one unit per
                // changed key.
                progressMonitor = SubMonitor.convert(upstreamMonitor, changedKeys.size());
            }
            try
            {
                List<String> sorted;
                Collections.sort(sorted = new ArrayList<String>(changedKeys));

                String prevKey = null;
                for (String key : sorted)
                {
                    // After a cancel, the remaining keys stay in changedKeys for the next call.
                    if (progressMonitor.isCanceled())
                        break;

                    if (prevKey == null || !key.startsWith(prevKey))
                    {
                        try
                        {
                            // Only sections that were protected in the original model are
                            // compared; a key missing there throws and is ignored below.
                            ConfigElement existingSection = trackedModel.find(key).getSection();
                            if (existingSection.isProtected())
                            {
                                // flag a protected section that is gone or now protected differently
                                boolean changed;
                                try
                                {
                                    ConfigSection currentSection = getDocumentModel().find(key).getSection();
                                    // The key is flagged when the section's protection has
                                    // changed or been removed. It is also flagged when the section
                                    // can no longer be found.
                                    changed = !existingSection.hasSameProtection(currentSection);
                                } catch (ConfigurationException e)
                                {
                                    changed = true;
                                }
                                if (changed)
                                    pendingKeys.add(key);
                            }
                        } catch (ConfigurationException e)
                        {
                            // the key is not in the tracked model
                        }

                        // skip the keys nested under this one
                        prevKey = key + " ";
                    }
                    // Checked and skipped keys both leave changedKeys here, so each key is handled
                    // once per change.
                    changedKeys.remove(key);
                }
            } finally
            {
                // Cleared in finally so cancelProgress never reaches a finished run.
                synchronized (progressLock)
                {
                    progressMonitor = null;
                }
            }
        }

        return !pendingKeys.isEmpty();
    }

    /**
     * Drops pending keys that changed again. It returns false while some pending keys remain, and
     * otherwise true only when changed keys are still waiting for processChanges.
     */
    final boolean hasPendingProtection()
    {
        synchronized (pendingKeys)
        {
            pendingKeys.removeAll(changedKeys);
            if (!pendingKeys.isEmpty())
                return false;
            else
                return !changedKeys.isEmpty();
        }
    }

    /**
     * Registers a default position updater for the DocumentRangeCategory category on the first
     * call only.
     */
    public void addRangeCategory()
    {
        if (!rangeCategoryAdded)
        {
            addPositionUpdater(new DefaultPositionUpdater("DocumentRangeCategory"));
            rangeCategoryAdded = true;
        }
    }

    /**
     * Clearing the session also clears the tracked model, so later changes are not recorded and
     * processChanges throws.
     */
    protected void resetDocument()
    {
        setSession(null);
    }
}
