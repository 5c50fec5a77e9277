/*
 * Sets the shared DEBUG flag to true only when the platform debug option ilog.odms.ide.rcp/debug
 * reads "true".
 */
package ilog.odms.ide.rcp;

import org.eclipse.core.runtime.Platform;

public class IloDebugOptions {

  public static boolean DEBUG = false;

  public static void initDebugOptions() {
    DEBUG =
      "true".equals(Platform.getDebugOption("ilog.odms.ide.rcp"
                                            + "/debug"));
  }
}
