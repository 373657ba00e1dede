/*
 * Holds localized UI strings from the com.ralletix.ui.messages bundle. The static initializer has
 * NLS fill each public static String field from the bundle key with the same name, so the field
 * names and the keys must stay in step. The same bundle is also loaded as a plain ResourceBundle
 * and handed out by getBundle for callers that look keys up themselves.
 */
package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Component message pack for string resources
 */
public class Messages extends NLS {
  private static final String BUNDLE_NAME = "com.ralletix.ui.messages"; //$NON-NLS-1$
  /**
   * Loaded during class initialization; if the bundle cannot be found, ResourceBundle.getBundle
   * throws MissingResourceException and the class fails to initialize.
   */
  private static ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);
  
  /**
   * Each field name is its lookup key, so renaming a field means renaming its key in the
   * properties file too.
   */
  public static String EditRoutersDropDownAction_UseDefaultConfigurationMode;
  
  public static String RollbackRoutersWizardVersionsPage_RollbackVersions;
  
  public static String SaveRoutersWizard_SaveAndCommit;
  public static String SaveRoutersWizard_SelectRouters;
  
  public static String SaveRoutersWizardCommitOptionsPage_RollbackCommitOptions;
  public static String SaveRoutersWizardCommitOptionsPage_SaveAndCommitOptions;
  
  public static String SaveRoutersWizardRouterSelectionPage_Description;
  public static String SaveRoutersWizardRouterSelectionPage_Instruction;
  public static String SaveRoutersWizardRouterSelectionPage_NoRoutersSelected;
  public static String SaveRoutersWizardRouterSelectionPage_RouterOffline;


  public static String ConfigurationDocumentProvider_FetchDocumentType;
  
  public static String ConfigurationCompareInput_CompareConfigurations;
  public static String ConfigurationCompareInput_CompareConfigurationTypes;
  public static String ConfigurationCompareInput_CompareTwoConfigurations;
  public static String ConfigurationCompareInput_FindDifferences;
  public static String ConfigurationCompareInput_Unknown;
  public static String ConfigurationCompareInput_Versus;
  
  public static String Router;
  public static String RouterId;
  public static String Host;
  public static String HostId;
  
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Only static members are used, so no instance is ever created.
   */
  private Messages() {}

  public static ResourceBundle getBundle() {
    return bundle;
  }
}
