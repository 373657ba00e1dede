package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.DefaultInformationControl.IInformationPresenterExtension;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

import com.ralletix.core.LogContext;
import com.ralletix.core.LogLevel;

/**
 * Infrastructure for presenting an information popup, optionally with links.
 * <p>
 * To create a new kind of information popup, extend this class and then implement
 * {@link AbstractInformationPopup#createInformationArea(Composite)} using the methods provided in this class, such as
 * {@link AbstractInformationPopup#addLinkRow(Composite, Image, String, String, Runnable)}.
 * 
 */
public abstract class AbstractInformationPopup extends AbstractInformationControl implements
        IInformationControlExtension2 {

    /**
     * Formats text as an HTML link.
     */
    protected static final String LINK_TEMPLATE = "<a>%s</a>"; //$NON-NLS-1$

    /**
     * An empty mapping from link target IDs to corresponding {@link Runnable}s.
     */
    protected static final Map<String, Runnable> EMPTY_ACTIONS = Collections.emptyMap();

    /**
     * The log for this class.
     */
    static final LogContext log = new LogContext(AbstractInformationPopup.class, LogLevel.TRACE);

    /**
     * The container of the content: the scrolled composite, or the parent if not scrollable; <code>null</code> until
     * the content is created.
     */
    private Composite scrollContainer;
    /**
     * The parent container. Stored so that we can apply resizes from within some private methods.
     */
    private Composite parent;
    /**
     * Whether this popup is configured to scroll.
     */
    private final boolean scrollable;
    /**
     * Reset counter, cleared when a non-focusable popup is shown.
     */
    int resetCount = 0;
    /**
     * Size cache, cleared when a non-focusable popup is shown.
     */
    Map<Integer, Boolean> sizeCache = new HashMap<>(3);

    /**
     * Constructs a non-scrollable popup shell with the given <code>parent</code> and <code>statusText</code>, with the
     * default {@link AbstractInformationControl} behavior otherwise.
     * 
     * @param parent
     *            the parent shell
     * @param statusText
     *            the status text to display below the popup, or <code>null</code>
     */
    protected AbstractInformationPopup(Shell parent, String statusText) {
        super(parent, statusText);
        scrollable = false;
    }

    /**
     * Constructs the popup shell with the given <code>parent</code>.
     * 
     * @param parent
     *            the parent shell
     * @param scrollable
     *            if true, create a scrollable popup
     */
    protected AbstractInformationPopup(Shell parent, boolean scrollable) {
        super(parent, scrollable);
        this.scrollable = scrollable;
    }

    @Override
    public void setInput(Object input) {
        // The input itself is not kept; the popup rebuilds its controls from what subclasses
        // provide.
        clearContents();
        layoutContents();
    }

    @Override
    protected void createContent(Composite parent) {
        this.parent = parent;

        final GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        parent.setLayout(gridLayout);

        if (scrollable) {
            // A popup that fits horizontally gets no horizontal bar and widens its content to the
            // viewport instead.
            final int hScroll = isHorizontallyFit() ? SWT.NONE : SWT.H_SCROLL;
            final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.BORDER | hScroll | SWT.V_SCROLL);
            // Scroll bars are always shown so the content width does not change when they would
            // appear or vanish.
            scrolledComposite.setAlwaysShowScrollBars(true);
            if (isHorizontallyFit()) {
                scrolledComposite.setExpandHorizontal(true);
            }
            scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            final GridLayout hintsLayout = new GridLayout(1, false);
            hintsLayout.verticalSpacing = 0;
            hintsLayout.marginWidth = 0;
            hintsLayout.marginHeight = 0;
            scrolledComposite.setLayout(hintsLayout);
            scrollContainer = scrolledComposite;
            // scroll increments of the vertical bar; focus the scrolled composite when it is activated
            if (scrolledComposite.getVerticalBar() != null) {
                // A step of 10 pixels and a page of 100 pixels for the vertical bar.
                scrolledComposite.getVerticalBar().setIncrement(10);
                scrolledComposite.getVerticalBar().setPageIncrement(100);
                scrolledComposite.addListener(SWT.Activate, new ScrollFocusListener(this, scrolledComposite));
            }
        } else {
            // Without scrolling, content is added straight into the parent and shares its grid
            // layout.
            scrollContainer = parent;
        }
        layoutContents();
    }

    /**
     * Calls {@link #createInformationArea(Composite)}.
     */
    private void layoutContents() {
        // Does nothing before createContent has set the container, and nothing when there are no
        // contents.
        if (hasContents() && scrollContainer != null) {
            // call-back for subclasses to add their own controls, using the shared grid layout of the parent
            final Composite child = createInformationArea(scrollContainer);
            // Colors and font come from the parent and are pushed to all new controls, which would
            // otherwise keep system defaults.
            applyColors(parent, parent.getForeground(), parent.getBackground(), JFaceResources.getDialogFont());
            // layout the parent inner composite with the computed composite
            parent.layout(true);
            // Only a focusable popup reaches the cast below; by default that means a scrollable
            // one, so a subclass that makes a non-scrollable popup focusable would fail the cast.
            if (isFocusable()) {
                // non-scrollable does not need any of this
                // now pack the child up to the predetermined maximum width
                child.pack(true);
                final ScrolledComposite parentComposite = (ScrolledComposite) scrollContainer;
                parentComposite.setContent(child);
                // set the correct height hint to activate the vertical scroll bar
                final Point suggestedHeight = getSizeConstraints();
                if (suggestedHeight != null && isHorizontallyFit()) {
                    // room taken by the trim and the horizontal scroll bar
                    final Rectangle tempSize = getShell().computeTrim(0, 0, child.getSize().x, child.getSize().y);
                    final ScrollBar hBar = parentComposite.getHorizontalBar();
                    // The delta is the trim height plus the horizontal bar plus 5 pixels. With
                    // child height 200, trim 220, bar 15 and a limit of 400, the delta is 40 and
                    // the child grows to 360.
                    final int delta = tempSize.height - child.getSize().y + (hBar != null ? hBar.getSize().y : 0) + 5;
                    // The child is only stretched, never shrunk, so the vertical bar appears only
                    // when content is really taller.
                    if (child.getSize().y + delta < suggestedHeight.y) {
                        child.setSize(child.getSize().x, suggestedHeight.y - delta);
                        parent.layout(true);
                    }
                }
                // hook any controls / listeners / ...
                onContentLaid(parent.getShell());
            }
        }
    }

    /**
     * Create the content of the information area and return the created composite. Exactly one composite is returned
     * regardless of how many controls the composite contains.
     * 
     * @param parent
     *            the parent composite
     * @return the content
     */
    protected abstract Composite createInformationArea(Composite parent);

    /**
     * Returns whether this popup fits its text horizontally.
     * 
     * @return whether this popup fits its text horizontally
     */
    protected boolean isHorizontallyFit() {
        return false;
    }

    /**
     * Returns whether the popup takes focus when it becomes active.
     * 
     * @return whether the popup takes focus when it becomes active
     */
    protected boolean isFocusable() {
        return scrollable;
    }

    /**
     * Apply the style ranges produced by the presenter to the given {@link StyledText}, using the given presenter.
     * 
     * @param label
     *            the label to which to apply style ranges
     * @param presenter
     *            the presenter producing the styles
     */
    protected void applyStyles(StyledText label, IInformationPresenterExtension presenter) {
        final TextPresentation presentation = new TextPresentation();
        // Null arguments and -1 bounds ask the presenter for its text without a display or size
        // limit; the styles land in presentation.
        setStyledText(label, presenter.updatePresentation(null, null, presentation, -1, -1), presentation);
    }

    /**
     * Set the given text and apply the given presentation to the given {@link StyledText}.
     *
     * @param label
     *            the label to modify
     * @param text
     *            the new text
     * @param presentation
     *            the presentation containing the styles to apply
     *
     */
    protected void setStyledText(StyledText label, String text, TextPresentation presentation) {
        // A null text leaves the label and its styles untouched.
        if (text != null) {
            label.setText(text);
            final List<StyleRange> styleRanges = new ArrayList<StyleRange>();
            final Iterator<?> it = presentation.getNonDefaultStyleRangeIterator();
            while (it.hasNext()) {
                styleRanges.add((StyleRange) it.next());
            }
            label.setStyleRanges(styleRanges.toArray(new StyleRange[styleRanges.size()]));
        }
    }

    /**
     * Add a link row to the given {@link Composite}.
     * 
     * @param parent
     *            the container
     * @param icon
     *            the image of the link
     * @param text
     *            the text of the link, also used as its key
     * @param tooltip
     *            the tooltip of the link
     * @param act
     *            an action to be performed when the row is clicked
     * @return the created row
     */
    protected PopupSection addLinkRow(Composite parent, Image icon, String text, String tooltip, Runnable act) {
        return addRow(parent, icon, text, String.format(LINK_TEMPLATE, text), act, tooltip, EMPTY_ACTIONS);
    }

    /**
     * Add a generic link row to the given {@link Composite}.
     * 
     * @param parent
     *            the container
     * @param image
     *            the image of the link
     * @param contextHelpKey
     *            the key to the context help message, or <code>null</code>
     * @param linkText
     *            the HTML text of the link
     * @param act
     *            an action to be performed when the row is clicked
     * @param tooltip
     *            the tooltip of the link
     * @param namedActions
     *            a mapping of link target IDs to corresponding actions
     * @return the created row
     */
    protected PopupSection addRow(Composite parent, Image image, String contextHelpKey, String linkText, Runnable act,
            String tooltip, Map<String, Runnable> namedActions) {
        final PopupSection row = new PopupSection(this, contextHelpKey);
        // the orb / fill
        final Label orb = new Label(parent, SWT.NONE);
        final GridData orbGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        // A width hint of 0 hides the orb unless onRowAdded widens it.
        orbGridData.widthHint = 0;
        orb.setLayoutData(orbGridData);
        row.addControl(orb, orbGridData);
        onRowAdded(parent, row);

        // go to the link
        final Label link = new Label(parent, SWT.NONE);
        final GridData iconGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        link.setLayoutData(iconGridData);
        if (image == null) {
            // With no image given, the registry's "GO" image is used.
            image = RalletixUi.getDefault().getImageRegistry().get("GO");
        }
        link.setImage(image);
        link.setToolTipText(tooltip);

        link.addMouseListener(new DisposingMouseListener(this, act));
        row.addControl(link, iconGridData);

        final Link label = createLinkWidget(parent, contextHelpKey, linkText, act, tooltip, namedActions);
        row.addControl(label, (GridData) label.getLayoutData());
        row.setLink(label);
        return row;
    }

    /**
     * Create an HTML link range at the given location.
     * 
     * @param parent
     *            the container
     * @param contextHelpKey
     *            the context help key, or <code>null</code> if there is none
     * @param linkText
     *            the link text to display
     * @param act
     *            an optional action to perform upon link selection
     * @param tooltip
     *            the tool tip
     * @return the created <code>Link</code>
     */
    protected Link createLink(Composite parent, String contextHelpKey, String linkText, Runnable act, String tooltip) {
        return createLinkWidget(parent, contextHelpKey, linkText, act, tooltip, EMPTY_ACTIONS);
    }

    /**
     * Create an HTML link range at the given location.
     * 
     * @param parent
     *            the container
     * @param contextHelpKey
     *            the context help key, or <code>null</code> if there is none
     * @param linkText
     *            the link text to display
     * @param act
     *            an optional action to perform upon link selection
     * @param tooltip
     *            the tool tip
     * @param namedActions
     *            a mapping of link target IDs to corresponding actions
     * @return the created <code>Link</code>
     */
    private Link createLinkWidget(Composite parent, String contextHelpKey, String linkText, Runnable act,
            String tooltip, Map<String, Runnable> namedActions) {
        final Link label = new Link(parent, SWT.WRAP);
        final GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        label.setLayoutData(gd);
        label.setText(linkText);
        label.setToolTipText(tooltip);
        // The help key doubles as the widget key for test automation.
        label.setData("org.eclipse.swtbot.widget.key", contextHelpKey);
        // With no action the link gets no listener, so clicking it does nothing.
        if (act != null) {
            label.addSelectionListener(new DisposingSelectionListener(this, namedActions, act));
        }
        return label;
    }

    /**
     * Call-back for any additional work to do on the given row.
     * 
     * @param parent
     *            the composite containing the row
     * @param row
     *            the row that was added
     */
    protected void onRowAdded(Composite parent, PopupSection row) {
        // nothing by default
    }

    /**
     * Call-back for any additional work after the content is laid out.
     */
    protected void onContentLaid(Shell shell) {
        // nothing by default
    }

    @Override
    public Point computeSizeHint() {
        final Point naturalSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        final Point suggestedSize = getSizeConstraints();
        if (suggestedSize == null) {
            return naturalSize;
        }
        final Point fitWidthPackedSize = getShell().computeSize(suggestedSize.x, SWT.DEFAULT, true);
        // The narrower of the two widths, and the taller height that wrapping at that width needs.
        return new Point(Math.min(naturalSize.x, fitWidthPackedSize.x), Math.max(naturalSize.y,
                fitWidthPackedSize.y));
    }

    @Override
    public Rectangle computeTrim() {
        if (scrollContainer != null) {
            // The scroll container's own border and bars are added to the shell trim so content is
            // not clipped.
            Rectangle addTo = scrollContainer.computeTrim(0, 0, 0, 0);
            return Geometry.add(super.computeTrim(), addTo);
        } else {
            return super.computeTrim();
        }
    }

    /**
     * Recursively apply the given colors to the control and all of its children
     * 
     * @param control
     *            the UI element to apply colors to
     * @param foreground
     *            the foreground color
     * @param background
     *            the background color
     * @param font
     *            the font to apply
     */
    private void applyColors(Control control, Color foreground, Color background, Font font) {
        control.setForeground(foreground);
        control.setBackground(background);
        control.setFont(font);
        if (control instanceof Composite) {
            Control[] children = ((Composite) control).getChildren();
            for (int i = 0; i < children.length; i++) {
                applyColors(children[i], foreground, background, font);
            }
        }
    }

    @Override
    public final void setVisible(boolean visible) {
        if (visible) {
            log.log("setVisible: isFocusable={}", new Object[] { Boolean.valueOf(isFocusable()) });
            // Non-focusable popups drop cached sizes and the reset count on each show, so sizes
            // are worked out again for new content.
            if (!isFocusable()) {
                sizeCache.clear();
                resetCount = 0;
            }
        } else {
            // Hiding disposes the content, so the next showing must set input again.
            clearContents();
        }
        super.setVisible(visible);
    }

    @Override
    public IInformationControlCreator getInformationPresenterControlCreator() {
        // The richer presenter shown on focus comes from this creator, not from this instance.
        return new ReusableInfoControlCreator(this);
    }

    /**
     * @param parent
     *            the parent shell
     * @return a new presenter
     */
    protected abstract AbstractInformationPopup createPresenter(Shell parent);

    /**
     * Clears the contents of this popup
     */
    protected void clearContents() {
        if (scrollContainer != null) {
            // Only children are disposed; the container is kept for the next setInput.
            for (Control child : scrollContainer.getChildren()) {
                child.dispose();
            }
        }

        // clear the toolbar, if there is one
        ToolBarManager manager = getToolBarManager();
        if (manager != null) {
            // The toolbar is emptied too, so stale actions never sit beside new content.
            manager.removeAll();
        }
    }
}
