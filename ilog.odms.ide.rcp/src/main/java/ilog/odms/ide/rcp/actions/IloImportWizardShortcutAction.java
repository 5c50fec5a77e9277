/*
 * Wraps one wizard descriptor as a workbench action. The constructor copies the descriptor's
 * label, id, tooltip and image onto the action. Each run() builds a new wizard, initialises it
 * with the window's current structured selection, and opens it in a wizard dialog on the window's
 * shell. If the wizard cannot be created, an error dialog shows the failure status and no wizard
 * opens. The plug-in contribution ids come from the descriptor when it adapts to
 * IPluginContribution.
 */
package ilog.odms.ide.rcp.actions;

import ilog.odms.ide.rcp.IloMessages;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IPluginContribution;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * Opens one import wizard, given by its descriptor, in a wizard dialog.
 */
public class IloImportWizardShortcutAction extends Action implements
		ActionFactory.IWorkbenchAction, IPluginContribution {

	/**
	 * Labels the action and produces a fresh wizard on every run.
	 */
	private IWizardDescriptor _wizardDescriptor;

	/**
	 * Supplies the shell, the selection service and the workbench. dispose() clears it, so run()
	 * must not be called after dispose().
	 */
	private IWorkbenchWindow _workbenchWindow;

	public IloImportWizardShortcutAction(IWorkbenchWindow window, IWizardDescriptor descriptor) {
		super(descriptor.getLabel());
		setId(descriptor.getId());
		setToolTipText(descriptor.getDescription());
		setImageDescriptor(descriptor.getImageDescriptor());
		_wizardDescriptor = descriptor;
		_workbenchWindow = window;
	}

	public void run() {
		IWorkbenchWizard wizard;
		try {
			wizard = _wizardDescriptor.createWizard();
		} catch (CoreException e) {
			ErrorDialog.openError(_workbenchWindow.getShell(),
					IloMessages.ImportWizardShortcutAction_errorTitle,
					IloMessages.ImportWizardShortcutAction_errorMessage, e.getStatus());
			return;
		}
		// A wizard's init takes a structured selection. Any other kind of selection, such as a
		// text selection, is replaced by the empty one rather than passed on.
		ISelection selection = _workbenchWindow.getSelectionService().getSelection();
		IStructuredSelection structuredSelection = selection instanceof IStructuredSelection
				? (IStructuredSelection) selection : StructuredSelection.EMPTY;
		wizard.init(_workbenchWindow.getWorkbench(), structuredSelection);
		WizardDialog dialog = new WizardDialog(_workbenchWindow.getShell(), wizard);
		dialog.create();
		dialog.open();
	}

	public void dispose() {
		_workbenchWindow = null;
	}

	public String getLocalId() {
		IPluginContribution contribution = Adapters.adapt(_wizardDescriptor, IPluginContribution.class);
		// If the descriptor has no IPluginContribution adapter, its full id serves as the local
		// id, and getPluginId() returns null.
		return contribution == null ? _wizardDescriptor.getId() : contribution.getLocalId();
	}

	public String getPluginId() {
		IPluginContribution contribution = Adapters.adapt(_wizardDescriptor, IPluginContribution.class);
		return contribution == null ? null : contribution.getPluginId();
	}
}
