package ilog.odms.ide.rcp.actions;

import ilog.odms.ide.rcp.IloMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.dynamichelpers.IExtensionTracker;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.actions.NewExampleAction;
import org.eclipse.ui.activities.WorkbenchActivityHelper;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * Contribute creation of DOPlanner specific wizards - Import Doplanner Project before the others.
 */
public class IloImportWizardMenu extends CompoundContributionItem {
    
	/**
     * The workbench window.
     */
    private IWorkbenchWindow _workbenchWindow;

    /**
     * Map from wizard ids to actions (Action).
     * This is used to ensure that the actions are only created once.
     */
    private final Map actions = new HashMap(21);

	private String[] _importWizardShortcuts;

	private ActionContributionItem _newExampleWizard;

	  private ActionContributionItem _importExistingProjectWizard;

    
    /**
     * Creates a new menu.
     *
     * @param window workbench window
     * @param id the menu's id
     * @param importWizardShortcuts the ids of the import wizard shortcuts
     */
    public IloImportWizardMenu(IWorkbenchWindow window, String id, String[] importWizardShortcuts) {
        super(id);
        Assert.isNotNull(window);
        this._workbenchWindow = window;
		// Not checked for null, but addShortcuts reads its length, so it must be non-null.
		this._importWizardShortcuts = importWizardShortcuts;
    }
    
 
    /**
     * @return the wizards for the shortcut
     */
  	private ActionContributionItem  getNewExampleWizard() {
  		// Created once and reused every time the menu is rebuilt.
  		if (_newExampleWizard == null)
  			_newExampleWizard = new ActionContributionItem(new NewExampleAction());
		return _newExampleWizard;
  	}
  	  
  	 /**
   * Creates an instance of the &quot;Import Existing Project&quot; wizard shortcut, or returns null
   * when that wizard is not registered.
   */
  private ActionContributionItem  getImportExistingProjectWizard() {
  	if (_importExistingProjectWizard == null) {
  	  final IAction action = IloActionFactory.IMPORT_EXISTING_PROJECT_WIZARD.create(
              _workbenchWindow);
  	  if (action != null)
  	    _importExistingProjectWizard = new ActionContributionItem(action);   
  	
  	}
  	return _importExistingProjectWizard;
  }

    /**
     * Called whenever the menu is built; without an active page, only a disabled placeholder item
     * is shown.
     */
    protected IContributionItem[] getContributionItems() {
    	ArrayList list = new ArrayList();
		if (_workbenchWindow == null || _workbenchWindow.getActivePage() == null) {
			String text = IloMessages.menuNoneAplicable;
			// disabled placeholder item
			IAction dummy = new Action(text) {
			};
			dummy.setEnabled(false);
			list.add(new ActionContributionItem(dummy));
		} else {
			addShortcuts(list);
		}

		return (IContributionItem[]) list.toArray(new IContributionItem[list
				.size()]);
    }
    
	/**
	 * Adds import wizard shortcuts to the list.
	 * 
	 * @param list the list to add the shortcuts to
	 * @return whether a contributor defined shortcut was added
	 */
	private boolean addShortcuts(List list) {
		
		// Insert Doplanner Import wizards first
		// - New example
		// - Import existing project
		list.add(getNewExampleWizard());
		// These two entries come first, in this order, ahead of the contributed shortcuts; the
		// second only when its wizard is registered.
		ActionContributionItem importExistingProject = getImportExistingProjectWizard();
		if (importExistingProject != null)
			list.add(importExistingProject);
		
		// Add additional contributor defined wizards.

		boolean standard = false;
		String[] ids = getImportWizardShortcuts();
		// The separator is added only when there are contributed ids, even if all of them are
		// later skipped.
		if (ids.length > 0)
			list.add(new Separator());
		for (int i = 0; i < ids.length; i++) {
			IAction action = getAction(ids[i]);
			// Unknown ids and wizards hidden by disabled activities are skipped silently.
			if (action != null && !WorkbenchActivityHelper.filterItem(action)) {
					list.add(new ActionContributionItem(action));
				standard = true;
			}
		}

		// True only if at least one contributed shortcut was added; getContributionItems ignores
		// this value.
		return standard;
	}
	
    /**
     * Returns the ids of the import wizard shortcuts.
     *
     * @return the import wizard shortcut ids
     */
	private String[] getImportWizardShortcuts() {
		return _importWizardShortcuts;
	}
	
	private IAction getAction(String id) {
		// Actions are cached per id so each is created once; an id that yields null is not cached
		// and is looked up again on the next build.
		IAction action = (IAction) actions.get(id);
		if (action == null) {
			action = createAction(id, _workbenchWindow);
			if (action != null)
				actions.put(id, action);
		}
		return action;
	}
	
    /**
     * Returns null when the import registry has no wizard with this id.
     */
    public static ActionFactory.IWorkbenchAction createAction(String id, IWorkbenchWindow workbenchWindow) {
  
    	// new wizards 
		ActionFactory.IWorkbenchAction action = null;

		IWizardDescriptor descriptor = PlatformUI.getWorkbench()
				.getImportWizardRegistry().findWizard(id);

		if (descriptor != null) {
			action = new IloImportWizardShortcutAction(workbenchWindow, descriptor);

			// we also register a IWorkbenchAction to be disposed
			IConfigurationElement element = Adapters.adapt(descriptor,
					IConfigurationElement.class);
			// REF_WEAK lets the tracker drop the action once nothing else refers to it.
			if (element != null) {
				IExtension extension = element.getDeclaringExtension();
				workbenchWindow.getExtensionTracker()
						.registerObject(extension, action,
								IExtensionTracker.REF_WEAK);
			}
		}
		return action;

    }
    
}
