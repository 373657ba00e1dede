/*
 * Shows help text for router commands in a read-only text viewer and keeps a browser-like history
 * of topics. showHelp appends a HelpHistoryEntry and schedules a job that later delivers the text
 * through setEntryText. The back, forward, history and show-in-own-view actions change
 * stackPosition or the list directly. Every change ends in refresh, which loads the current
 * entry's document, title and scroll line into the viewer and updates the actions. Viewer access
 * is kept on the UI thread through syncExec tasks.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.HelpCommand;
import com.ralletix.core.Strings;

public class RouterHelpView extends ViewPart implements IPropertyChangeListener {
   public static final String ID = "com.ralletix.ui.views.RouterHelp";
   private static final String backgroundKey = "com.ralletix.ui.themes.views.routerHelpBackground";
   private static final String fontKey = "com.ralletix.ui.themes.views.routerHelpFont";
   /**
    * Supplies the find/replace action's labels, looked up under the "RouterHelp.FindReplace."
    * prefix.
    */
   private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.ralletix.ui.views.views-actions");
   static final Logger logger = LoggerFactory.getLogger(RouterHelpView.class);
   /**
    * Shared by all instances of this view, so each copy opened by ShowInOwnViewAction gets a fresh
    * secondary id.
    */
   static int viewCounter = 0;
   TextViewer viewer;
   private BackAction backAction;
   private BackAction backDropdownAction;
   private ForwardAction forwardAction;
   private ForwardAction forwardDropdownAction;
   private TextCopyAction copyAction;
   private FindReplaceAction findAction;
   private ToggleBlockSelectionAction blockSelectionAction;
   private ShowInOwnViewAction showInOwnViewAction;
   List<HelpHistoryEntry> history = new ArrayList();
   /**
    * Index of the shown entry in history, or -1 while no topic has been shown; any value outside
    * the list counts as no entry.
    */
   int stackPosition = -1;

   /**
    * The viewer is built first because colours, font, the copy and block-selection actions and the
    * context menu all need its control or widget.
    */
   public final void createPartControl(Composite parent) {
      // 768: horizontal and vertical scroll bars
      this.viewer = new TextViewer(parent, 768);
      this.viewer.setEditable(false);
      this.getSite().setSelectionProvider(this.viewer);
      this.updateColors();
      this.updateFont();
      this.backAction = new BackAction(this, false);
      this.forwardAction = new ForwardAction(this, false);
      this.backDropdownAction = new BackAction(this, true);
      this.forwardDropdownAction = new ForwardAction(this, true);
      this.copyAction = new TextCopyAction(this.getViewSite().getShell(), new StyledTextSelection(this.viewer.getTextWidget()));
      this.findAction = new FindReplaceAction(resourceBundle, "RouterHelp.FindReplace.", this);
      this.blockSelectionAction = new ToggleBlockSelectionAction(this.viewer);
      this.showInOwnViewAction = new ShowInOwnViewAction(this);
      this.viewer.getSelectionProvider().addSelectionChangedListener(this.copyAction);
      MenuManager menuManager = new MenuManager("#PopupMenu");
      menuManager.add(this.backAction);
      menuManager.add(this.forwardAction);
      menuManager.add(this.showInOwnViewAction);
      menuManager.add(new Separator());
      menuManager.add(this.copyAction);
      menuManager.add(new Separator());
      menuManager.add(this.findAction);
      menuManager.add(new Separator());
      menuManager.add(this.blockSelectionAction);
      Menu menu = menuManager.createContextMenu(this.viewer.getControl());
      this.viewer.getControl().setMenu(menu);
      // Registering the menu with the site opens it to workbench contributions, with the view's
      // selection as context.
      this.getSite().registerContextMenu(menuManager, this.getViewSite().getSelectionProvider());
      IActionBars bars = this.getViewSite().getActionBars();
      IToolBarManager toolbarManager = bars.getToolBarManager();
      toolbarManager.add(this.backDropdownAction);
      toolbarManager.add(this.forwardDropdownAction);
      // While this view is active, the workbench Back, Forward, Copy, Find and block-selection
      // commands run these actions.
      bars.setGlobalActionHandler(ActionFactory.BACK.getId(), this.backAction);
      bars.setGlobalActionHandler(ActionFactory.FORWARD.getId(), this.forwardAction);
      bars.setGlobalActionHandler(ActionFactory.COPY.getId(), this.copyAction);
      bars.setGlobalActionHandler(ActionFactory.FIND.getId(), this.findAction);
      bars.setGlobalActionHandler("org.eclipse.ui.edit.text.toggleBlockSelectionMode", this.blockSelectionAction);
      IContextService contextService = (IContextService)this.getSite().getService(IContextService.class);
      // The text editor scope makes text-editing key bindings, such as the block-selection toggle,
      // apply inside the view.
      contextService.activateContext("org.eclipse.ui.textEditorScope");
      PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ralletix.ui.router_help_view");
      // With the history still empty, this shows the no-topic description and leaves Back and
      // Forward disabled.
      this.refresh();
   }

   private void createViewer(Composite parent) {
      this.viewer = new TextViewer(parent, 768);
      this.viewer.setEditable(false);
      this.getSite().setSelectionProvider(this.viewer);
   }

   private void updateColors() {
      // The disposed checks guard against a theme change arriving after the shell or display has
      // gone.
      if (!this.getSite().getShell().isDisposed()) {
         Display display = this.getSite().getShell().getDisplay();
         if (display != null && !display.isDisposed()) {
            // 28 and 29: the system's info foreground and background colours
            this.viewer.getControl().setForeground(display.getSystemColor(28));
            ColorRegistry registry = JFaceResources.getColorRegistry();
            // Listening makes theme changes reach propertyChange; dispose removes the listener
            // again.
            registry.addListener(this);
            Color color = registry.get("com.ralletix.ui.themes.views.routerHelpBackground");
            // If the theme defines no colour for the key, the system info background is used.
            if (color == null) {
               color = display.getSystemColor(29);
            }

            this.viewer.getControl().setBackground(color);
         }
      }
   }

   private void updateFont() {
      FontRegistry registry = JFaceResources.getFontRegistry();
      registry.addListener(this);
      Font font = registry.get("com.ralletix.ui.themes.views.routerHelpFont");
      // Without a themed font the JFace text font is used.
      if (font == null) {
         font = JFaceResources.getTextFont();
      }

      this.viewer.getControl().setFont(font);
   }

   public void propertyChange(PropertyChangeEvent event) {
      if ("com.ralletix.ui.themes.views.routerHelpBackground".equals(event.getProperty())) {
         this.updateColors();
      }

      if ("com.ralletix.ui.themes.views.routerHelpFont".equals(event.getProperty())) {
         this.updateFont();
      }

   }

   private void createActions() {
      this.backAction = new BackAction(this, false);
      this.forwardAction = new ForwardAction(this, false);
      this.backDropdownAction = new BackAction(this, true);
      this.forwardDropdownAction = new ForwardAction(this, true);
      this.copyAction = new TextCopyAction(this.getViewSite().getShell(), new StyledTextSelection(this.viewer.getTextWidget()));
      this.findAction = new FindReplaceAction(resourceBundle, "RouterHelp.FindReplace.", this);
      this.blockSelectionAction = new ToggleBlockSelectionAction(this.viewer);
      this.showInOwnViewAction = new ShowInOwnViewAction(this);
      this.viewer.getSelectionProvider().addSelectionChangedListener(this.copyAction);
   }

   private void createContextMenu() {
      MenuManager menuManager = new MenuManager("#PopupMenu");
      menuManager.add(this.backAction);
      menuManager.add(this.forwardAction);
      menuManager.add(this.showInOwnViewAction);
      menuManager.add(new Separator());
      menuManager.add(this.copyAction);
      menuManager.add(new Separator());
      menuManager.add(this.findAction);
      menuManager.add(new Separator());
      menuManager.add(this.blockSelectionAction);
      Menu menu = menuManager.createContextMenu(this.viewer.getControl());
      this.viewer.getControl().setMenu(menu);
      this.getSite().registerContextMenu(menuManager, this.getViewSite().getSelectionProvider());
   }

   private void fillActionBars(IActionBars bars) {
      IToolBarManager toolbarManager = bars.getToolBarManager();
      toolbarManager.add(this.backDropdownAction);
      toolbarManager.add(this.forwardDropdownAction);
      bars.setGlobalActionHandler(ActionFactory.BACK.getId(), this.backAction);
      bars.setGlobalActionHandler(ActionFactory.FORWARD.getId(), this.forwardAction);
      bars.setGlobalActionHandler(ActionFactory.COPY.getId(), this.copyAction);
      bars.setGlobalActionHandler(ActionFactory.FIND.getId(), this.findAction);
      bars.setGlobalActionHandler("org.eclipse.ui.edit.text.toggleBlockSelectionMode", this.blockSelectionAction);
      IContextService contextService = (IContextService)this.getSite().getService(IContextService.class);
      contextService.activateContext("org.eclipse.ui.textEditorScope");
   }

   private static String getHelpContextId() {
      return "com.ralletix.ui.router_help_view";
   }

   public void setFocus() {
      this.viewer.getControl().setFocus();
   }

   /**
    * Removes the registry listeners added in updateColors and updateFont, so later theme changes
    * do not reach the disposed viewer.
    */
   public void dispose() {
      JFaceResources.getColorRegistry().removeListener(this);
      JFaceResources.getFontRegistry().removeListener(this);
      super.dispose();
   }

   /**
    * Returning the viewer's find/replace target lets the FindReplaceAction, built with this part,
    * search the help text.
    */
   public Object getAdapter(Class adapter) {
      return IFindReplaceTarget.class.equals(adapter) ? this.viewer.getFindReplaceTarget() : super.getAdapter(adapter);
   }

   /**
    * A null command leaves the history untouched. The scroll line is saved through syncExec
    * because the viewer is read on the UI thread, while this method may run on another thread.
    */
   public void showHelp(HelpCommand command) {
      if (command != null) {
         this.viewer.getControl().getDisplay().syncExec(new SaveTopIndexTask(this));
         HelpHistoryEntry entry = new HelpHistoryEntry(this, command);
         if (this.hasCurrentEntry()) {
            // With no current entry there are no forward entries to drop, so the list is not
            // trimmed.
            this.history.subList(this.stackPosition + 1, this.history.size()).clear();
         }
         this.history.add(entry);
         // Cuts off the forward entries before appending. With history [a,b,c] at position 0, a
         // new topic gives [a,d] at position 1.
         this.stackPosition = this.history.size() - 1;
         Job job = null;
         // Help is read from a file in a FileHelpJob. A router command without a router file gets
         // a fixed offline message and no job. Otherwise the router loaded from that file is
         // queried in a RouterFetchJob. Each path first sets the entry's text, which also
         // refreshes the view.
         if (!command.isFromRouter()) {
            this.setEntryText(entry, ViewMessages.RouterHelpView_LoadingFromFile);
            job = new FileHelpJob(this, String.format(ViewMessages.RouterHelpView_Read, command.getCommandName()), command, entry);
         } else if (command.getRouterFile() == null) {
            this.setEntryText(entry, "Help not available offline: " + command.getCommandName());
         } else {
            Router router = RouterFileUtils.loadRouter(command.getRouterFile());
            this.setEntryText(entry, NLS.bind(ViewMessages.RouterHelpView_Loading, command.getRouterFile().getName()));
            job = new RouterFetchJob(this, router, command, entry);
         }

         if (job != null) {
            job.schedule();
         }

      }
   }

   /**
    * Appends without trimming forward entries and makes the new entry current; ShowInOwnViewAction
    * uses this to move an entry in from another view.
    */
   void addHistoryEntry(HelpHistoryEntry entry) {
      this.history.add(entry);
      this.stackPosition = this.history.size() - 1;
      this.refresh();
   }

   /**
    * syncExec blocks the caller, typically a job thread, until the UI thread has given the entry
    * its new document and refreshed the view.
    */
   final void setEntryText(HelpHistoryEntry entry, String text) {
      this.viewer.getControl().getDisplay().syncExec(new ShowDocumentTask(this, entry, text));
   }

   /**
    * Reads the viewer, so it must run on the UI thread: the actions call it from run, and showHelp
    * goes through SaveTopIndexTask.
    */
   void saveTopIndex() {
      if (this.hasCurrentEntry()) {
         ((HelpHistoryEntry)this.history.get(this.stackPosition)).topIndex = this.viewer.getTopIndex();
      }

   }

   final void refresh() {
      int topIndex = 0;
      String title;
      IDocument document;
      if (this.hasCurrentEntry()) {
         HelpHistoryEntry entry = (HelpHistoryEntry)this.history.get(this.stackPosition);
         title = entry.command.getCommandName();
         // With a detail the title reads "name : detail", so command "ping" with detail "ipv6"
         // gives "ping : ipv6"; otherwise it is just the command name.
         if (Strings.isNotEmpty(entry.command.getDetail())) {
            title = String.format("%s : %s", entry.command.getCommandName(), entry.command.getDetail());
         }

         document = entry.document;
         topIndex = entry.topIndex;
      } else {
         title = ViewMessages.RouterHelpView_NoTopicLabel;
         // The placeholder names the show-information key binding when one is bound, otherwise it
         // uses the text without a key.
         String showInformationKeyBindingText = KeyBindingUtil.getShortcutText("org.eclipse.ui.edit.text.showInformation");
         String description;
         if (showInformationKeyBindingText != null) {
            description = NLS.bind(ViewMessages.RouterHelpView_NoTopicDescription, showInformationKeyBindingText);
         } else {
            description = ViewMessages.RouterHelpView_NoTopicDescriptionNoKey;
         }

         document = new Document(description);
      }

      this.setContentDescription(title);
      this.setTitleToolTip(title);
      // The document is set before the top index because the scroll line refers to the new
      // document's lines; the selection is reset to the start.
      this.viewer.setDocument(document);
      this.viewer.setSelectedRange(0, 0);
      this.viewer.setTopIndex(topIndex);
      this.backAction.update();
      this.backDropdownAction.update();
      this.forwardAction.update();
      this.forwardDropdownAction.update();
      this.findAction.update();
      this.showInOwnViewAction.update();
   }

   /**
    * Both -1 and any position at or past the end of the list count as no entry.
    */
   final boolean hasCurrentEntry() {
      return this.stackPosition >= 0 && this.stackPosition < this.history.size();
   }

   /**
    * RouterFetchJob stores fetched text on the command only when this preference is true.
    */
   static boolean isOfflineHelpEnabled() {
      return RalletixUi.getDefault().getPreferenceStore().getBoolean("OfflineRouterHelp");
   }
}
