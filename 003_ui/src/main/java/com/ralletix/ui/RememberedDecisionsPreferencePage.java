/*
 * Builds a preference page for prompts a user can silence: a check box per ToggleMessage option
 * and an Always/Never/Prompt combo per OfflineEditDecision option. createContents reads each
 * option's current value from the plug-in store, keyed by the option's name(), and records its
 * widget in toggleButtons or choiceCombos. The select, deselect and clear buttons and
 * performDefaults change only those widgets; performOk is the one place that writes them back to
 * the store.
 */
package com.ralletix.ui;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

  public class RememberedDecisionsPreferencePage extends PreferencePage
    implements IWorkbenchPreferencePage
  {
    /**
     * These option arrays drive every loop on the page, so creation, defaults and saving visit the
     * same options in the same order.
     */
    private final HelpableOption[] dontShowDecisions = ToggleMessage.values();

    private final HelpableOption[] rememberDecisions = OfflineEditDecision.values();

    private final IPreferenceStore preferenceStore = RalletixUi.getDefault().getPreferenceStore();

    /**
     * Converts between combo labels and RememberDecision values in both directions.
     */
    private LabeledItems<RememberDecision> choiceValues = new LabeledItems(RememberDecision.values());

    /**
     * Filled in createContents; the LinkedHashMap keeps the options' order.
     */
    final Map<HelpableOption, Button> toggleButtons = new LinkedHashMap();

    final Map<HelpableOption, Combo> choiceCombos = new LinkedHashMap();

    /**
     * Appended to an option name to give its help link a distinct SWTBot key.
     */
    private static String linkKeySuffix = "_link";

    protected Control createContents(Composite parent) {
      Object composite = new Composite(parent, 0);
      ((Composite)composite).setLayoutData(new GridData(768));

      GridLayout layout = new GridLayout();

      layout.numColumns = 1;
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      ((Composite)composite).setLayout(layout);

      PlatformUI.getWorkbench().getHelpSystem().setHelp((Control)composite, getHelpContextId());

      createDontShowGroup((Composite)composite);

      // An empty label leaves a blank row between the two groups.
      new Label((Composite)composite, 0);

      createRememberGroup((Composite)composite);

      return (Control)composite;
    }

    private void createDontShowGroup(Composite parent) {
      Object group = new Group(parent, 0);
      ((Group)group).setText("Don't show this &message again:");
      ((Group)group).setLayoutData(new GridData(4, 16777216, true, false, 1, 1));

      // Two columns: each row holds the check box and either a Help link or a placeholder.
      GridLayout layout = new GridLayout();

      layout.numColumns = 2;
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      ((Group)group).setLayout(layout);

      HelpableOption[] options;
      int j = (options = this.dontShowDecisions).length; for (int i = 0; i < j; i++) { HelpableOption option = options[i];

        Button button = new Button((Composite)group, 32);
        // Only "always" shows as ticked; "never", "prompt" or an unset value all show unticked.
        boolean selected = "always".equals(this.preferenceStore.getString(option.name()));

        button.setSelection(selected);
        button.setText(String.format("%s: %s", new Object[] { option
          .getTitle(), option.getDisplayName() }));

        button.setLayoutData(new GridData(4, 16777216, true, 
          true, 1, 1));

        this.toggleButtons.put(option, button);

        HelpUtil.setHelpAndKey(button, getHelpContextId(), option
          .name());
        if (option.hasHelpContext()) {
          Link link = new Link((Composite)group, 0);

          link.setText("<a>Help</a>");
          addHelpListener(link, option);
        } else {
          // The empty label fills the second column so the next check box starts a new row instead
          // of shifting right.
          new Label((Composite)group, 0);
        }
      }
      // The select and deselect buttons appear only when there are at least two options.
      if (this.dontShowDecisions.length > 1) {
        Composite buttonBar;
        (buttonBar = new Composite((Composite)group, 0)).setLayoutData(new GridData(768));

        layout = new GridLayout();

        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.makeColumnsEqualWidth = true;
        buttonBar.setLayout(layout);
        // One width hint in dialog units is used for both buttons so they come out the same width.
        int i = convertHorizontalDLUsToPixels(61);
        Button selectAllButton;
        (selectAllButton = new Button(buttonBar, 8)).setText("&Select all");
        selectAllButton.setToolTipText("Block all \"Don't show this message again\" messages");

        GridData gridData = new GridData(256);

        gridData.widthHint = i;
        selectAllButton.setLayoutData(gridData);

        // These listeners only tick or untick the check boxes; nothing is saved before OK.
        selectAllButton.addSelectionListener(new SelectAllListener(this));

        Button deselectAllButton;
        (deselectAllButton = new Button(buttonBar, 8)).setText("&Deselect all");
        deselectAllButton.setToolTipText("Reset all \"Don't show this message again\" message to prompt again");

        gridData = new GridData(256);

        gridData.widthHint = i;
        deselectAllButton.setLayoutData(gridData);

        deselectAllButton.addSelectionListener(new DeselectAllListener(this));
      }
    }

    private void createRememberGroup(Composite parent) {
      Object group = new Group(parent, 0);
      ((Group)group).setText("&Remember my decision:");
      ((Group)group).setLayoutData(new GridData(4, 16777216, true, false, 1, 1));

      GridLayout layout = new GridLayout();

      layout.numColumns = 2;
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      layout.verticalSpacing = 10;
      ((Group)group).setLayout(layout);

      HelpableOption[] options;
      int j = (options = this.rememberDecisions).length; for (int i = 0; i < j; i++) { HelpableOption option = options[i];

        Link link = new Link((Composite)group, 0);

        String text = String.format("%s: %s", new Object[] { option.getTitle(), option
          .getDisplayName() });

        if (option.hasHelpContext()) {
          // The Help anchor is added to the link text only when the option has a help context, and
          // only then is a listener attached.
          text = String.format("%s  <a>Help</a>", new Object[] { text });

          addHelpListener(link, option);
        }
        link.setText(text);
        link.setLayoutData(new GridData(4, 16777216, true, 
          true, 1, 1));

        // Gives the link an SWTBot lookup key such as "EDITED_OFFLINE_CONFLICT_link".
        link.setData("org.eclipse.swtbot.widget.key", String.valueOf(option
          .name()) + linkKeySuffix);

        Combo combo;
        (combo = new Combo((Composite)group, 8)).setLayoutData(new GridData(16777216, 16777216, true, 
          true, 1, 1));

        combo.setItems((String[])this.choiceValues.getDisplayNames());

        // Unknown or missing stored values show as Prompt through the fallback in
        // forPreferenceKey.
        RememberDecision decision = RememberDecision.forPreferenceKey(this.preferenceStore.getString(option.name()));

        combo.setText(decision.getDisplayName());
        this.choiceCombos.put(option, combo);

        HelpUtil.setHelpAndKey(combo, getHelpContextId(), option
          .name());
      }
      // Clear all is shown only for two or more options and spans both columns.
      if (this.rememberDecisions.length > 1) {
        int i = convertHorizontalDLUsToPixels(61);
        Button clearAllButton;
        (clearAllButton = new Button((Composite)group, 8)).setText("&Clear all");
        clearAllButton.setToolTipText("Reset all \"Remember my decision\" choices to prompt");

        GridData gridData = new GridData();
        gridData.horizontalAlignment = 1;
        gridData.horizontalSpan = 2;
        gridData.widthHint = i;
        clearAllButton.setLayoutData(gridData);

        clearAllButton.addSelectionListener(new ClearAllListener(this));
      }
    }

    private void addHelpListener(Link link, HelpableOption option)
    {
      link.addSelectionListener(new OptionHelpLinkListener(this, option));
    }

    public void init(IWorkbench workbench)
    {
    }

    @Override
    protected void performDefaults()
    {
      HelpableOption[] dontShowOptions;
      int i = (dontShowOptions = this.dontShowDecisions).length; for (int j = 0; j < i; j++) { HelpableOption option = dontShowOptions[j];
        String defaultValue;
        // A missing default reads as an empty string here, which leaves the box unticked.
        boolean selected = "always".equals(defaultValue = this.preferenceStore.getDefaultString(option.name()));

        ((Button)this.toggleButtons.get(option)).setSelection(selected); }
      HelpableOption[] rememberOptions;
      int j = (rememberOptions = this.rememberDecisions).length; for (i = 0; i < j; i++) { HelpableOption option = rememberOptions[i];
        String defaultValue;
        RememberDecision decision = RememberDecision.forPreferenceKey(defaultValue = this.preferenceStore.getDefaultString(option.name()));

        ((Combo)this.choiceCombos.get(option)).setText(decision.getDisplayName()); }
      super.performDefaults();
    }

    @Override
    public boolean performOk()
    {
      HelpableOption[] dontShowOptions;
      int i = (dontShowOptions = this.dontShowDecisions).length; for (int j = 0; j < i; j++) { HelpableOption option = dontShowOptions[j];

        boolean selected = ((Button)this.toggleButtons.get(option)).getSelection();

        // Unticking stores "prompt", so an earlier "never" for a toggle option is replaced.
        this.preferenceStore.setValue(option.name(), selected ? "always" : "prompt"); }
      HelpableOption[] rememberOptions;
      int j = (rememberOptions = this.rememberDecisions).length; for (i = 0; i < j; i++) { HelpableOption option = rememberOptions[i];

        RememberDecision decision = (RememberDecision)this.choiceValues.fromDisplayName(((Combo)this.choiceCombos.get(option)).getText());

        this.preferenceStore.setValue(option.name(), decision.getPreferenceKey());
      }

      return super.performOk();
    }

    /**
     * Called by the Select all and Deselect all listeners; only the check boxes change.
     */
    void setAllToggles(boolean selected) {
      Iterator iterator = this.toggleButtons.values().iterator(); while (iterator.hasNext()) { Button button = (Button)iterator.next();
        button.setSelection(selected);
      }
    }

    /**
     * Called by Clear all with PROMPT; only the combos change.
     */
    void setAllCombos(RememberDecision decision) {
      Iterator iterator = this.choiceCombos.values().iterator(); while (iterator.hasNext()) { Combo combo = (Combo)iterator.next();
        combo.setText(decision.getDisplayName());
      }
    }

    private static String getHelpContextId() {
      return "com.ralletix.ui.remembered_decisions";
    }
  }
