/*
 * Holds localized UI strings: the static initializer has NLS fill each public static String field
 * from the ilog.odms.ide.rcp.messages bundle, matching bundle keys to field names.
 */
package ilog.odms.ide.rcp;

import org.eclipse.osgi.util.NLS;

public class IloMessages extends NLS {
  private static final String BUNDLE_NAME =
        "ilog.odms.ide.rcp.messages"; // $NON-NLS-1$

  private IloMessages() {
    // Do not instantiate
  }

  public static String IloApplication_inUse;

  public static String IloApplication_noWorkspace;

  public static String IloApplicationActionBarAdvisor_import;

  public static String IloApplicationWorkbenchWindowAdvisor_title;

  public static String IloApplicationActionBarAdvisor_copyFileToProject;

  public static String ImportWizardShortcutAction_errorTitle;

  public static String ImportWizardShortcutAction_errorMessage;

  public static String menuNoneAplicable;

  public static String IloIdePlugin_listenJobName;

  /**
   * This one declaration holds two keys, and each is filled under its own field name like the
   * others.
   */
  public static String IDEApplication_versionTitle, IDEApplication_versionMessage;

  
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, IloMessages.class);
  }


}
