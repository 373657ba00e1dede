/*
 * Writes the default value of each UI preference into the default-scope node com.ralletix.ui,
 * which Eclipse falls back on when no user value is stored. It sets connection timings, ports,
 * transfer methods, history limits, logging, search settings and the answers to prompts in turn.
 * Then it wraps the same node in a PreferencesPropertySet and hands it to the App singleton. The
 * handover comes last, so App receives the node with all defaults already in place.
 */
package com.ralletix.ui;

import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.App;
import com.ralletix.core.CliConnectionMethod;
import com.ralletix.core.FileTransferMethod;
import com.ralletix.core.FtpDataConnectionMode;
import com.ralletix.core.LogLevel;
import com.ralletix.core.OfflineMode;
import com.ralletix.core.Strings;

/** Sets default values of preferences. */
public class RalletixPreferenceInitializer extends AbstractPreferenceInitializer {
  private static final Logger logger = LoggerFactory.getLogger(RalletixPreferenceInitializer.class.getName());

  @SuppressWarnings("boxing")
  public void initializeDefaultPreferences() {
    IEclipsePreferences store = DefaultScope.INSTANCE.getNode("com.ralletix.ui");
    
    store.putInt("ConnectionPollMillis", 1000);
    store.putInt("connectionTimeoutMillis", 5000);
    store.putInt("disconnectTimeoutMillis", 3000);
    store.put("cliConnectionMethod", CliConnectionMethod.SSH.name());
    store.put("fileTransferMethod", FileTransferMethod.SFTP.name());
      
    store.putInt("sshPort", 22); 
    store.putInt("telnetPort", 23);
    store.putInt("ftpPort", 21);
    // Stored by its property value name rather than by the enum constant name used for the other
    // enum defaults.
    store.put("ftpDataConnectionMode", FtpDataConnectionMode.PASSIVE.getPropertyValueName());
    store.putBoolean("AutoDiscoverNewRouter", true);
    store.put("CopyRouterSelectAddress", TextSelectionMode.FINAL_NUMBERS.name());
    store.put("SelectSection", SectionSelectMode.TOGGLE.name());
    store.putBoolean("SelectOnRightClick", true);
    store.putBoolean("TooltipHints", true);
    store.putBoolean("GotoEditPathAutoWildcards", false);
    store.putBoolean("OfflineRouterHelp", true);
    store.put("OfflineEditMode", OfflineMode.AUTO_OFFLINE.name());
    store.putInt("UnrestrictedRewriteLimit", 50);
    store.putBoolean("DetachedRouterCommandView", true);
    // history length limits
    store.putInt("CommandRepeatsMoreLimit", 4);
    store.putInt("CommandRepeatsSummaryLimit", 10);
    store.putInt("RecentCommandsLimit", 20);
    store.putInt("RecentEditPathsLimit", 20);
    store.putInt("RecentCommitOptionsLimit", 20);
    store.putInt("RecentSearchesLimit", 20);
    store.putBoolean("InitializeLogView", false);

    String userHome;
    // The known hosts path is derived from user.home, so /home/user gives
    // /home/user/.ssh/known_hosts; with no home directory the key gets no default and an error is
    // logged.
    if (Strings.isNotEmpty(userHome = System.getProperty("user.home"))) {
        store.put("SshKnownHostsLocation", userHome + "/.ssh/known_hosts");
    } else {
      RalletixUi.log(logger, LogLevel.ERROR, "User home directory not available (system property \"user.home\" - SSH known hosts file location cannot be defaulted");
    }
    store.putBoolean("ralletix.sessionLogging", true);
    store.putInt("ralletix.sessionLogDays", 30);
    store.putBoolean("ralletix.debugLogging", false);
    store.put("ralletix.debugLevel", LogLevel.INFO.name());
    store.putInt("ralletix.debugLogDays", 7);
    store.putBoolean("ralletix.separatedDebug", false);
    // search
    store.put("SearchStopWords",
              Strings.join(EnglishAnalyzer.ENGLISH_STOP_WORDS_SET, null, " ", " ", null, ""));
    store.put("SearchDelimiterChars", "(|&)^");
    store.put("SearchReplacementCharsFrom", "_");
    store.put("SearchReplacementCharsTo", "-");
    // prompts
    putPromptPreferences(store, ToggleMessage.values());
    putPromptPreferences(store, OfflineEditDecision.values());
    
    // Registering the node as App's property set makes these defaults readable through App.
    App.getInstance().setPropertySet(new PreferencesPropertySet(store));
  }

  /**
   * Stores the value prompt under each option's name, one key per array element; an empty array
   * writes nothing.
   */
  private static void putPromptPreferences(IEclipsePreferences store, HelpableOption[] messages) {
    for (HelpableOption m : messages) {
      store.put(m.name(), "prompt");
    }
  }
}
