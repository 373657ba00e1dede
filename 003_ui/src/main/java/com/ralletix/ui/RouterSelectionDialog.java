package com.ralletix.ui;

import static com.ralletix.core.Strings.isNotEmpty;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * A type of <code>SelectionDialog</code> that shows its choices in a {@link CommonViewer}. The
 * dialog can be configured to allow multiple selections.
 */
public abstract class RouterSelectionDialog extends SelectionStatusDialog {

   private CommonViewer viewer;
   
   /**
    * Create a new instance of the receiver.
    * @param parent the parent of this browser.
    */
   public RouterSelectionDialog(Shell parent) {
      super(parent);
      setStatusLineAboveButtons(true);
   }

   /*
    * (non-Javadoc)
    * @see
    * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
    * .Composite)
    */
   @Override
   protected Control createDialogArea(Composite parent) {

      // Content goes into an inner composite with zero margins so the message and the viewer line
      // up with the dialog area.
      Composite composite = (Composite) super.createDialogArea(parent);
      // Set help context for entire dialog
      PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpContextId());
      
      Composite innerParent = new Composite(composite, SWT.NONE);
      GridData data = new GridData(GridData.FILL_BOTH);
      innerParent.setLayoutData(data);
      GridLayout layout = new GridLayout();
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      innerParent.setLayout(layout);

      String message = getMessage();
      if (isNotEmpty(message)) {
         Label messageLabel;
         messageLabel = new Label(innerParent, SWT.NONE);
         messageLabel.setText(message);
      }
      
      // Multi-select adds check boxes and MULTI; otherwise the tree is SINGLE. Scrollbars are
      // added in both cases.
      int style = SWT.BORDER;
      if (isMultiSelect()) {
         style |= SWT.CHECK | SWT.MULTI;
      } else {
         style |= SWT.SINGLE;
      }
      viewer = new CommonViewer(getViewerId(),
         innerParent, style | SWT.H_SCROLL | SWT.V_SCROLL);

      GridData tgd = new GridData();
      tgd.grabExcessHorizontalSpace = true;
      tgd.grabExcessVerticalSpace = true;
      tgd.horizontalAlignment = SWT.FILL;
      tgd.verticalAlignment = SWT.FILL;
      // The preferred size is a square fifteen rows tall; with 20-pixel rows that is 300 by 300
      // pixels.
      tgd.heightHint = viewer.getTree().getItemHeight() * 15;
      tgd.widthHint = tgd.heightHint;
      viewer.getControl().setLayoutData(tgd);

      viewer.addSelectionChangedListener(new SelectionChangedListener(this));
      
      // The Project Explorer may not be open on the active page; if findView returns null,
      // the viewer's actions are not bound.
      IViewPart view = RalletixUi.getActiveWorkbenchPage()
         .findView(IPageLayout.ID_PROJECT_EXPLORER);

      if (view != null) {
         // Borrow the project explorer's site to host the viewer's actions
         ViewCommonSite viewCommonSite = new ViewCommonSite(view.getViewSite());
         DelegatingCommonSite site = new DelegatingCommonSite(viewCommonSite, this);
         site.setSelectionProvider(viewer);
         ToolBarManager manager = new ToolBarManager();
         CommitSubActionBars bars = new CommitSubActionBars(site, manager);
         CommitNavigatorActionGroup actionGroup = new CommitNavigatorActionGroup(viewer, site, bars);
         // Double-click must not open items, because the dialog's own listener uses it to press OK.
         actionGroup.setDoubleClickOpens(false);
         actionGroup.bindViewer(viewer);
      }

      viewer.addDoubleClickListener(new DialogDoubleClickListener(this));
      // The input is set last, after the listeners and action group are bound.
      viewer.setInput(getViewerInput());

      return composite;
   }

   /**
    * Called on each selection change so subclasses can update the status and the OK button.
    */
   protected void validate() {
      // Override in subclasses as necessary
   }

   protected CommonViewer getCommonViewer() {
      return viewer;
   }

   /**
    * @return a message for the dialog, such as Select a session or Select a router
    * 
    */
   protected String getMessage() {
      return null;
   }

   /**
    * @return the viewer id
    */
   protected abstract String getViewerId();

   /**
    * @return the input of the viewer
    */
   protected abstract Object getViewerInput();

   /**
    * Override to create a multi-select dialog
    */
   protected boolean isMultiSelect() {
      return false;
   }

   protected abstract String getHelpContextId();
}
