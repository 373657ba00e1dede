/*
 * Shows one notification at a time in a strip made of a severity icon, a message link and a close
 * label that appears on hover. Each incoming ChangeRequest is matched against the editor's problem
 * Notifications. The first one that applies supplies the message, icon, link listener,
 * context-menu ID and hover; if none applies, a default contribution is used. The strip is hidden
 * and taken out of the layout whenever the message is empty. The viewer is also a selection
 * provider whose selection is the notification's source, and the listener classes in this package
 * read and change its package-private fields.
 */
package com.ralletix.ui;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.internal.text.StickyHoverManager;
import org.eclipse.jface.text.AbstractHoverInformationControlManager;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.FormColors;

import com.ralletix.core.ChangeRequest;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.Severity;

public class NotificationViewer 
    implements com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource>, NotificationHost, ISelectionProvider
{
    private final RalletixEditor editor;

    /**
     * Because this is a HashSet, registering the same listener twice keeps a single entry, and the
     * order of notification is unspecified.
     */
    private final Set<ISelectionChangedListener> selectionListeners = new HashSet<ISelectionChangedListener>();

    /**
     * Set at the end of createControl. While it is null, handleChange applies notifications
     * synchronously instead of posting them to the UI thread.
     */
    private Display display;
    /**
     * Package-private so the package's resize, dispose and mouse listeners can reach the
     * container, the background image and the link.
     */
    Composite container;
    Image backgroundImage;
    private Label iconLabel;
    Link messageLink;

    /**
     * Holds the last notification applied. createControl uses it to show a notification that
     * arrived before the control existed, and a cancelled request is compared against it.
     */
    private ChangeRequest<CommitConfirmSource> notification;
    private CommitConfirmSource currentSource;
    private ISelection selection = StructuredSelection.EMPTY;
    /**
     * Replaced only through setContribution, which detaches the previous contribution.
     */
    Notification currentContribution;
    private final Notification defaultContribution = new NotificationBase();
    /**
     * Kept, together with the hover manager below, so the next applyNotification can remove the
     * old link listener and dispose the old hover before installing new ones.
     */
    private SelectionListener linkListener;
    private AbstractHoverInformationControlManager hoverManager;


    /**
     * Fails fast here, because applyNotification, getSite and the context-menu setup all
     * dereference the editor later.
     */
    public NotificationViewer(RalletixEditor editor) {
        if (editor == null) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing editor"); 
        }
        this.editor = editor;
    }

    /**
     * Uses the given composite itself as the strip instead of creating a child. Its three columns
     * hold the icon, the link, which takes the spare width, and the close label.
     */
    public void createControl(Composite parent) {
        container = parent;
        GridData d = new GridData(SWT.FILL, SWT.TOP, true, false);
        // The strip starts excluded from the parent's grid layout, so it takes no space until
        // setVisible(true) is called.
        d.exclude = true;
        container.setLayoutData(d);
        container.setData("org.eclipse.swtbot.widget.key", "notificationComposite"); 
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 2;
        layout.marginWidth = 2;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        container.setLayout(layout);
        container.addTraverseListener(new TraverseOwnerListener(this));
        container.setBackgroundMode(SWT.INHERIT_DEFAULT);
        // A resize rebuilds the gradient background for the new height, and the dispose listener
        // frees the last image that was built.
        container.addListener(SWT.Resize, new ClientAreaBackgroundListener(this));
        container.addDisposeListener(new BackgroundDisposeListener(this));
        iconLabel = new Label(container, SWT.NULL);
        GridData data = new GridData(GridData.BEGINNING);
        iconLabel.setLayoutData(data);
        messageLink = new Link(container, SWT.NULL);
        data = new GridData(GridData.FILL_HORIZONTAL);
        messageLink.setLayoutData(data);
        messageLink.addMouseListener(new MessageLinkMouseListener(this));
        messageLink.setData("org.eclipse.swtbot.widget.key", "notificationLink"); 
        Label closeButton = new Label(container, 8388608);
        closeButton.setAlignment(SWT.CENTER);
        data = new GridData(GridData.FILL_VERTICAL);
        // The close column has a fixed width hint of 15 pixels and fills the row vertically.
        data.widthHint = 15;
        closeButton.setLayoutData(data);
        closeButton.setImage(RalletixUi.getDefault().getImageRegistry().get("CLOSE")); 
        // The close label stays hidden until the pointer enters the strip.
        closeButton.setVisible(false);
        closeButton.addMouseListener(new CloseButtonMouseListener(this));
        CloseButtonHoverListener hoverListener = new CloseButtonHoverListener(this, closeButton);
        // The same hover listener is attached to the container, the icon and the link, so the
        // close label shows while the pointer is anywhere on the strip; the label itself uses a
        // separate listener.
        container.addMouseTrackListener(hoverListener);
        iconLabel.addMouseTrackListener(hoverListener);
        messageLink.addMouseTrackListener(hoverListener);
        closeButton.addMouseTrackListener(new CloseImageHoverListener(this, closeButton));
        // Shows a notification that was recorded before the widgets existed.
        if (notification != null) {
            applyNotification(notification);
        }
        // Assigned last, so the applyNotification call above runs synchronously. From here on,
        // handleChange posts its work to the UI thread.
        display = parent.getDisplay();
    }

    /**
     * Paints a strip 50 pixels wide and height pixels tall, which SWT tiles horizontally as the
     * container background: two top lines in the parent colour, a gradient band from row 2, a
     * solid body and three bottom border lines. The GC and every Color are disposed in finally, so
     * nothing leaks even if drawing throws. Only the Image is returned, and the caller owns it.
     */
    Image createBackgroundImage(int height, Display display) {
        Image backgroundImage = new Image(display, 50, height);
        GC gc = new GC(backgroundImage);
        Color parentBackground = blendSystemColor(SWT.COLOR_WIDGET_BACKGROUND, SWT.COLOR_LIST_BACKGROUND, 35, display);
        Color gradientBackground = blendSystemColor(SWT.COLOR_WIDGET_BACKGROUND, SWT.COLOR_LIST_BACKGROUND, 45, display); 
        Color background = blendSystemColor(SWT.COLOR_WIDGET_BACKGROUND, SWT.COLOR_LIST_BACKGROUND, 80, display);
        Color borderGradientSpread = blendSystemColor(SWT.COLOR_WIDGET_BACKGROUND, SWT.COLOR_LIST_BACKGROUND, 70, display);
        Color borderGradientSpread2 = blendSystemColor(SWT.COLOR_WIDGET_BACKGROUND, SWT.COLOR_WHITE, 45, display);
        Color border = blendSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW, SWT.COLOR_LIST_BACKGROUND, 35, display); 
        try {
            drawHorizontalLine(50, 0, parentBackground, gc);
            drawHorizontalLine(50, 1, parentBackground, gc);
            gc.setForeground(gradientBackground);
            gc.setBackground(background);
            // With vertical set to true, the gradient runs from the foreground colour at the top
            // to the background colour at the bottom, over 10 rows starting at row 2.
            gc.fillGradientRectangle(0, 2, 50, 10, true);
            gc.setBackground(background);
            gc.fillRectangle(0, 11, 50, height - 4);
            // The last three rows, height-3 to height-1, form the bottom border; with a height of
            // 20 they are rows 17, 18 and 19.
            drawHorizontalLine(50, height - 3, borderGradientSpread, gc);
            drawHorizontalLine(50, height - 2, borderGradientSpread2, gc);
            drawHorizontalLine(50, height - 1, border, gc);
        } finally {
            gc.dispose();
            parentBackground.dispose();
            gradientBackground.dispose();
            background.dispose();
            borderGradientSpread.dispose();
            borderGradientSpread2.dispose();
            border.dispose();
        }
        return backgroundImage;
    }

    /**
     * The height parameter is used as the y coordinate of the line, which is drawn from x 0 to
     * width.
     */
    private static void drawHorizontalLine(int width, int height, Color color, GC gc) {
        gc.setForeground(color);
        gc.drawLine(0, height, width, height);
    }

    private static Color blendSystemColor(int base, int colorA, int ratio, Display display) {
        RGB c1 = display.getSystemColor(base).getRGB();
        RGB c2 = display.getSystemColor(colorA).getRGB();
        // colorA is passed first, so ratio is the percentage of colorA in the blend. For example,
        // a ratio of 35 gives 35% of colorA and 65% of the base colour. The new Color must be
        // disposed by the caller.
        RGB blend = FormColors.blend(c2, c1, ratio);
        return new Color(display, blend);
    }

    /**
     * Applies the notification on the UI thread once the control has been created, otherwise right away.
     */
    public boolean handleChange(ChangeRequest<CommitConfirmSource> notification) {
        // Once the control exists, the work is posted with asyncExec, so this can be called from a
        // non-UI thread. The method always returns true.
        if (display != null && !display.isDisposed()) {
            display.asyncExec(new RefreshRunnable(this, notification));
        } else {
            applyNotification(notification);
        }
        return true;
    }

    /*
     * @see NotificationHost#setLinkText(java.lang.String)
     */
    public void setLinkText(String text) {
        // Wraps the text in a new request that keeps the current source, so the setSource call in
        // applyNotification selects that same source again.
        handleChange(new ChangeRequest<CommitConfirmSource>(text, null, text, null, currentSource));
    }

    void applyNotification(ChangeRequest<CommitConfirmSource> notification) {
        // The previous contribution is detached first, so the search below starts with none
        // selected.
        setContribution(null);
        // A cancelled request clears the notification when nothing is shown or when it carries the
        // same message as the one shown. For example, after "A" is shown, a cancelled "A" hides
        // it, while a cancelled "B" is still displayed as a normal notification.
        if (notification != null 
                && notification.isCancelled() 
                && (this.notification == null 
                || this.notification.getMessage().equals(notification.getMessage()))) {
            notification = null;
        }
        this.notification = notification;
        if (notification != null) {
            // Problems are tried in the order the editor returns them, and the first applicable
            // one wins.
            for (Notification contribution : editor.getProblems()) {
                if (contribution.isApplicable(notification, this)) {
                    setContribution(contribution);
                    break;
                }
            }
        }
        if (currentContribution == null) {
            // The default's isApplicable is called with the request, which may be null here, and
            // its result is ignored; the default is installed either way.
            defaultContribution.isApplicable(notification, this);
            setContribution(defaultContribution);
        }
        // Widget updates are skipped before createControl has run or after disposal, but the
        // notification, contribution and source are still recorded.
        if (messageLink != null && !messageLink.isDisposed()) {
            // The old link listener and hover manager are removed first, so repeated notifications
            // do not pile up listeners or hovers.
            if (linkListener != null) {
                messageLink.removeSelectionListener(linkListener);
            }
            if (hoverManager != null) {
                hoverManager.dispose();
                hoverManager = null;
            }
            Image image = null;
            // There is no icon for a null or NONE severity, and the null image then clears any
            // icon left from before.
            if (currentContribution.getSeverity() != null 
        		&& !Severity.NONE.equals(currentContribution.getSeverity())) {
                image = Severities.getSeverityImage(currentContribution.getSeverity());
            }
            iconLabel.setImage(image);
                String message = currentContribution.getMessage();
                messageLink.setText(message != null ? message : ""); //$NON-NLS-1$
                linkListener = currentContribution.getSelectionListener();
                if (linkListener != null) {
                    messageLink.addSelectionListener(linkListener);
                }
                // A null or empty message hides the strip. The context menu and hover are set up
                // only for a visible message.
                boolean visible = isNonEmpty(message);
                setVisible(visible);
                if (visible) {
                    String id = currentContribution.getId();
                    if (isNonEmpty(id)) {
                        // A context menu is built only when the contribution has an ID. It is
                        // registered on the editor site under that ID with this viewer as the
                        // selection provider, so menu contributions for that ID receive the
                        // notification source as their selection. Because remove-all-when-shown is
                        // set, the menu is emptied before each showing, and the contribution is
                        // added as a menu listener.
                        MenuManager manager = new MenuManager();
                        manager.setRemoveAllWhenShown(true);
                        manager.add(new GroupMarker("additions")); 
                        editor.getSite().registerContextMenu(id, manager, this);
                        // TODO: do we need to keep the menu handle for later disposal?
                        Menu menu = manager.createContextMenu(messageLink);
                        messageLink.setMenu(menu);
                        manager.addMenuListener(currentContribution);
                    } else {
                        messageLink.setMenu(null);
                    }
                    IInformationControlCreator informationControlCreator = currentContribution.getInformationControlCreator();
                    if (informationControlCreator != null) {
                        // A hover is installed only when the contribution supplies a control
                        // creator, and the hover manager is given a sticky replacer tied to the
                        // editor's active text viewer.
                        AbstractHoverInformationControlManager manager = new HoverInformationManager(this, informationControlCreator);
                        manager.install(messageLink);
                        hoverManager = manager;
                        manager.getInternalAccessor().setInformationControlReplacer(new StickyHoverManager(editor.getActiveTextViewer()));
                    }
                }
            }
        // This runs last and even when there are no widgets, so selection listeners always hear
        // about the new source or the empty selection.
        setSource(notification != null ? (CommitConfirmSource)notification.getSource() : null);
    }

    /**
     * Sets both the exclude flag and the visibility, because hiding the strip alone would still
     * reserve space in the grid. The full relayout of the parent then shares out the space again.
     * createControl must have run first, since the layout data is cast to GridData.
     */
    void setVisible(boolean visible) {
        ((GridData)container.getLayoutData()).exclude = !visible;
        container.setVisible(visible);
        // TODO: do a better, more fine grained layout
        container.getParent().layout(true, true);
    }

    public Router getSite() {
        return editor.getRouter();
    }

    /**
     * Each call fires a SelectionChangedEvent, even when the source has not changed. Listeners
     * receive the same selection object that getSelection returns afterwards.
     */
    private void setSource(CommitConfirmSource source) {
        this.currentSource = source;
        if (currentSource != null) {
            selection = new StructuredSelection(currentSource);
        } else {
            selection = StructuredSelection.EMPTY;
        }
        SelectionChangedEvent changeEvent = new SelectionChangedEvent(this, selection);
        for (ISelectionChangedListener listener: selectionListeners) {
            listener.selectionChanged(changeEvent);
        }
    }

    private static boolean isNonEmpty(String text) {
        return com.ralletix.core.Strings.isNotEmpty(text);
    }

    /*
     * @see ISelectionProvider#getSelection()
     */
    public ISelection getSelection() {
        return selection;
    }

    /* 
     * @see ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
     */
    public void setSelection(ISelection selection) {
        // The selection follows only the notification source, so callers outside this class cannot
        // set it.
        throw new UnsupportedOperationException("NotificationViewer.setSelection(): not implemented"); 
    }

    private void setContribution(Notification currentContribution) {
        // Passing the contribution already held leaves it attached; passing null detaches the
        // current one and leaves none.
        if (this.currentContribution != null 
                && currentContribution != this.currentContribution) {
            // The contribution being replaced is released through attach with no host when it is
            // swapped out.
            this.currentContribution.attach(null);
        }
        this.currentContribution = currentContribution;
    }

    /*
     * @see ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.add(listener);
    }

    /*
     * @see ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.remove(listener);
    }

    /**
     * This only detaches the current contribution. The background image is freed by the dispose
     * listener on the container.
     */
    public synchronized void dispose() {
        // TODO: should we detach from notifications here?
        setContribution(null);
    }

}
