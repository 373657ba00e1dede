/*
 * Builds a status panel inside a given parent: a severity icon, the read-only status message, a
 * button area and, below them, a details area that shows the exception's stack trace on demand.
 * The constructor lays out a three-column grid, optionally adds a help link, and then recolors
 * every child with list colors. Details visibility lives in detailsShown, which
 * DetailsToggleListener flips before it calls updateDetails. updateDetails disposes the details
 * text and recreates it each time the details are shown.
 */
package com.ralletix.ui;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.CoreErrorAdapter;

public class StatusDetailsPanel {

  static final Logger logger = LoggerFactory.getLogger(StatusDetailsPanel.class);

  /**
   * Package-visible so DetailsToggleListener can flip it. It must stay false until
   * detailsComposite exists, because updateDetails builds the text inside it.
   */
  boolean detailsShown = false;

  private Button detailsButton;

  private Composite detailsComposite;

  /**
   * Null whenever the details are hidden; at most one details Text exists at a time.
   */
  private Control detailsText = null;

  private IStatus status;

  private String helpContextId;

  public StatusDetailsPanel(Composite parent, IStatus status) {
    this.status = status;

    // Create the layout of this panel.
    GridLayout gridLayout = new GridLayout();
    // Three columns hold the icon, the message and the button area; the help link and the details
    // composite span all three.
    gridLayout.numColumns = 3;
    gridLayout.marginBottom = 8;
    gridLayout.marginTop = 8;
    gridLayout.marginLeft = 8;
    gridLayout.marginRight = 8;
    gridLayout.horizontalSpacing = 8;
    gridLayout.verticalSpacing = 8;
    parent.setLayout(gridLayout);

    // Set the image based on the status severity.
    Label imageLabel = new Label(parent, SWT.NONE);
    // The label is created even without an image, so the message and buttons stay in columns two
    // and three.
    Image image = getImage();
    if (image != null) {
      imageLabel.setImage(image);
      GridData imageGridData =
          new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_BEGINNING);
      imageLabel.setLayoutData(imageGridData);
    }

    // Create the text box.
    Text messageText = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
    GridData messageGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    messageText.setLayoutData(messageGridData);
    messageText.setText(status.getMessage());

    // Create composite to hold buttons.
    Composite buttonArea = new Composite(parent, SWT.NONE);
    buttonArea.setBackground(parent.getBackground());
    GridLayout buttonLayout = new GridLayout();
    buttonLayout.numColumns = 2;
    buttonLayout.marginHeight = 0;
    buttonLayout.marginWidth = 0;
    buttonLayout.horizontalSpacing = 0;
    buttonArea.setLayout(buttonLayout);

    // Show Details button if there is a nested exception.
    detailsButton = new Button(buttonArea, SWT.PUSH);
    detailsButton.addSelectionListener(new DetailsToggleListener(this));
    GridData detailsGridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
    detailsButton.setLayoutData(detailsGridData);
    // A hidden button still takes its grid cell, since no exclude flag is set on its layout data.
    if (status.getException() != null) {
      detailsButton.setVisible(true);
    } else {
      detailsButton.setVisible(false);
    }

    // Adds a second button only when the Log View is registered.
    addLogViewButton(buttonArea);

    // Check if we can show help info.
    if (status.getException() instanceof CoreErrorAdapter) {
      CoreErrorAdapter adapter = (CoreErrorAdapter) status.getException();
      if (adapter.hasHelpContext()) {
        helpContextId = adapter.getHelpContextId();
        // The help link spans the full row below the message and uses the same help context as the
        // parent.
        Composite linkComp = MarkerPropertyPage.createHelpLink(parent, helpContextId);
        linkComp.setBackground(parent.getBackground());
        GridData linkData = new GridData(GridData.FILL_HORIZONTAL);
        linkData.horizontalSpan = gridLayout.numColumns;
        linkComp.setLayoutData(linkData);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpContextId);
      }
    }

    // Runs while detailsShown is still false, so only the button label is set; the details
    // composite below does not exist yet.
    updateDetails();

    // Create details composite at the bottom.
    // Details text goes inside this composite.
    detailsComposite = new Composite(parent, SWT.NONE);
    GridData detailsCompGridData = new GridData(GridData.FILL_BOTH);
    detailsCompGridData.horizontalSpan = 3;
    detailsCompGridData.verticalSpan = 1;
    detailsComposite.setLayoutData(detailsCompGridData);
    FillLayout detailsLayout = new FillLayout();
    detailsComposite.setLayout(detailsLayout);

    // Forces a fresh layout now that all the children exist.
    parent.layout(true);

    // Applied after all children are created, so each of them gets the list colors, including the
    // button area whose background was set above.
    setColors(parent, parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND),
        parent.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));

  }

  /**
   * Set the background and forground colors to all the children.
   * 
   * @param control
   * @param bgColor
   * @param fgColor
   */
  private void setColors(final Control control, final Color bgColor, final Color fgColor) {
    control.setBackground(bgColor);
    control.setForeground(fgColor);
    // Recurses depth first through composites; controls created later, such as the details text,
    // are not recolored here.
    if (control instanceof Composite) {
      for (Control child : ((Composite) control).getChildren()) {
        setColors(child, bgColor, fgColor);
      }
    }
  }

  private Image getImage() {
    Image image = null;
    Display display = Display.getCurrent();
    // Any severity other than WARNING or ERROR, including OK, INFO and CANCEL, gets the
    // information icon.
    switch (status.getSeverity()) {
      case IStatus.WARNING:
        image = display.getSystemImage(SWT.ICON_WARNING);
        break;
      case IStatus.ERROR:
        image = display.getSystemImage(SWT.ICON_ERROR);
        break;
      default:
        image = display.getSystemImage(SWT.ICON_INFORMATION);
        break;
    }

    return image;
  }

  private void setDetailsShown(boolean shown) {
    // Does nothing when the state is unchanged, so the details text is not rebuilt needlessly.
    if (shown == detailsShown)
      return;
    detailsShown = shown;
    updateDetails();
  }

  /**
   * Create the text that shows details info.
   */
  final void updateDetails() {
    // Dispose the current details text if there is one.
    if (detailsText != null) {
      // The old text is disposed first, so toggling never stacks several details controls.
      detailsText.dispose();
      detailsText = null;
    }

    if (detailsShown) {
      detailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
      int style = SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY | SWT.BORDER
          | SWT.LEFT_TO_RIGHT;

      Text text = new Text(detailsComposite, style);
      text.setText(getStatusDetails(status));
      // Only the background is set here, to match the list color given to the other children.
      text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

      detailsText = text;
      // Re-layout so the new text control is shown.
      detailsComposite.layout(true);
    } else {
      // Hiding only swaps the label, because the text was already disposed above.
      detailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);
    }
  }

  private String getStatusDetails(IStatus status) {
    // Empty when the status carries no exception.
    String details = "";
    if (status.getException() != null) {
      details = getStackTrace(status.getException());
    }
    return details;
  }

  private static String getStackTrace(Throwable e) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // The trace is printed into an in-memory writer and returned as a single string.
    e.printStackTrace(pw);
    pw.flush();
    pw.close();
    return sw.toString();
  }

  /**
   * Add a button that shows the error log view to the details buttons composite widget.
   * 
   * @param buttonContainer {@link Composite} widget to add the button.
   */
  private void addLogViewButton(Composite buttonContainer) {
    // Looks up the PDE runtime Log View by its ID; without it no log button is added.
    IViewDescriptor logViewDescriptor =
        PlatformUI.getWorkbench().getViewRegistry().find("org.eclipse.pde.runtime.LogView");
    if (logViewDescriptor == null) {
      return;
    }

    Button logButton = new Button(buttonContainer, SWT.PUSH);
    logButton.addSelectionListener(new ShowLogViewListener(this));
    logButton.setImage(logViewDescriptor.getImageDescriptor().createImage());
    logButton.setToolTipText("Show the Error Log View");
  }

  /**
   * Null unless the status exception is a CoreErrorAdapter with a help context.
   */
  public String getHelpContextId() {
    return helpContextId;
  }
}
