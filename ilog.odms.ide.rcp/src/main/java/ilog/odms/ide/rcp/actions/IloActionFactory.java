/*
 * Supplies a workbench action factory that builds a shortcut action for the import wizard
 * registered as ilog.odms.ide.ui.wizards.ExternalProject.
 */
package ilog.odms.ide.rcp.actions;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.wizards.IWizardDescriptor;

/** 
 * Workbench Action factory for ilog Specific actions.  
 */

public class IloActionFactory {
	
  public static final ActionFactory IMPORT_EXISTING_PROJECT_WIZARD = new ActionFactory("import.existing.project") {

		public IWorkbenchAction create(IWorkbenchWindow window) {
			IWizardDescriptor d = PlatformUI.getWorkbench()
					.getImportWizardRegistry().findWizard("ilog.odms.ide.ui.wizards.ExternalProject");
			
			// Create returns null when that wizard is not registered, so callers must check the
			// result before using it.
			IWorkbenchAction action = null;
			if (d != null)
				action = new IloImportWizardShortcutAction(window, d);
			return action;
		}};

}
