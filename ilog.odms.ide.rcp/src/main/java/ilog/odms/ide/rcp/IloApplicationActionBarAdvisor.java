/*
 * Builds the menu bar and coolbar of one workbench window from standard workbench and IDE actions,
 * plus an Import submenu limited to a shortlist of wizards. The constructor first strips two
 * action sets from the workbench action set registry. makeActions then creates every action into
 * fields and registers it. The fill methods only arrange those fields, so they depend on
 * makeActions having run. The import shortlist comes from the rcpimportwizard extension point of
 * ilog.odms.ide.ui: a wizard is kept when it has no enablement child, or when its single
 * enablement expression evaluates to true.
 */
package ilog.odms.ide.rcp;

import ilog.odms.ide.rcp.actions.IloImportWizardMenu;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.expressions.ElementHandler;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.actions.NewWizardMenu;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.ide.IDEActionFactory;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.handlers.IActionCommandMappingService;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.registry.ActionSetRegistry;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class IloApplicationActionBarAdvisor extends ActionBarAdvisor {
	
	/**
	 * Window whose action bars this advisor fills; taken once from the configurer and passed to
	 * the menu items that need a window.
	 */
	private final IWorkbenchWindow window;

	/**
	 * Replaced each time the New submenu is built.
	 */
	private NewWizardMenu newWizardMenu;
	
	private IWorkbenchAction openWorkspaceAction;
	/**
	 * Contribution item that lists the import wizard shortlist; it is not an action, so
	 * makeActions does not register it.
	 */
	private IContributionItem importWizardsAction;
	private IWorkbenchAction newWizardDropDownAction;
	/**
	 * Opens the file system import wizard directly and is shown in the File menu under this
	 * product's copy-to-project label.
	 */
	private IWorkbenchAction copyFilesToProject;
	private IWorkbenchAction exportResourcesAction;

	private IWorkbenchAction closeAction;
	private IWorkbenchAction closeAllAction;
	private IWorkbenchAction saveAction;
	private IWorkbenchAction saveAsAction;
	private IWorkbenchAction saveAllAction;
	private IWorkbenchAction printAction;
	private IWorkbenchAction quitAction;
	
	private IWorkbenchAction undoAction;
	private IWorkbenchAction redoAction;
	private IWorkbenchAction cutAction;
	private IWorkbenchAction copyAction;
	private IWorkbenchAction pasteAction;
	private IWorkbenchAction deleteAction;
	private IWorkbenchAction findAction;
	
	private IWorkbenchAction preferencesAction;
	private IWorkbenchAction resetPerspectiveAction;
	private IWorkbenchAction customizePerspectiveAction;
	private IWorkbenchAction showViewMenuAction;
	
	private IWorkbenchAction introAction;
	private IWorkbenchAction aboutAction;
	private IWorkbenchAction helpContentsAction;
	private IWorkbenchAction searchContentsAction;
	private IWorkbenchAction dynamicHelpAction;
	
	private IWorkbenchAction navigationForwardHistoryAction;
	private IWorkbenchAction navigationBackwardHistoryAction;
	
	/**
	 * Name of the child element whose expression decides whether a contributed import wizard joins
	 * the shortlist.
	 */
	private static String TAG_ENABLEMENT = "enablement"; //$NON-NLS-1$
	/**
	 * Wizard ids for the import shortlist, kept in discovery order without duplicates and filled
	 * by searchImportWizards through addImportWizardShortcut.
	 */
	private final List<String> _importWizardShortcuts = new ArrayList<String>();
	
	/**
	 * Creates a new action bar advisor to configure the action bars of the
	 * given window.
	 * 
	 * @param configurer
	 *            the action bar configurer
	 */
	public IloApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
		this.window = configurer.getWindowConfigurer().getWindow();
		// Both removals run before any menu is built. The registry comes from WorkbenchPlugin and
		// is shared rather than owned by this window, so the removal is not limited to this
		// window.
		removeEntry("org.eclipse.ui.edit.text.actionSet.convertLineDelimitersTo"); //$NON-NLS-1$
		removeEntry("org.eclipse.ui.actionSet.openFiles"); //$NON-NLS-1$
	}
	
	/**
	 * Returns the workbench window this is associated with.
	 */
	public IWorkbenchWindow getWindow() {
		return window;
	}
	
	/**
	 * Removes each action set descriptor whose id equals actionSetId from its declaring extension
	 * in the registry; when no id matches, nothing changes.
	 */
	protected void removeEntry(String actionSetId) {
		ActionSetRegistry reg = WorkbenchPlugin.getDefault().getActionSetRegistry();

		IActionSetDescriptor[] actionSets = reg.getActionSets();
		for (int i = 0; i < actionSets.length; i++ ) {
			if (actionSets[i].getId().equals(actionSetId)) {
				IExtension ext = actionSets[i].getConfigurationElement().getDeclaringExtension();
				// The matching descriptor is passed as the single object to remove from that
				// extension.
				reg.removeExtension(ext, new Object[] { actionSets[i] });
			}
		}
	}
		
	/**
	 * Creates and registers the workbench actions.
	 */
	protected void makeActions(final IWorkbenchWindow window) {		
		// Every field that the fill methods add is created here, so fillMenuBar and fillCoolBar
		// rely on this method running first.
		this.newWizardDropDownAction = IDEActionFactory.NEW_WIZARD_DROP_DOWN.create(window);
		this.openWorkspaceAction = IDEActionFactory.OPEN_WORKSPACE.create(window);

		this.closeAction = ActionFactory.CLOSE.create(window);
		this.closeAllAction = ActionFactory.CLOSE_ALL.create(window);
		this.saveAction = ActionFactory.SAVE.create(window);
		this.saveAsAction = ActionFactory.SAVE_AS.create(window);
		this.saveAllAction = ActionFactory.SAVE_ALL.create(window);
		this.quitAction = ActionFactory.QUIT.create(window);
		this.printAction = ActionFactory.PRINT.create(window);
		// Building the import menu also runs the extension search, so the shortlist is fixed when
		// the menu is created and a wizard whose enablement turns true later is not added.
		this.importWizardsAction = createImportWizardMenu(window);
		this.copyFilesToProject = IloImportWizardMenu.createAction(
				"org.eclipse.ui.wizards.import.FileSystem", window); //$NON-NLS-1$
		// Replaces the wizard's own label with this product's text.
		copyFilesToProject.setText(IloMessages.IloApplicationActionBarAdvisor_copyFileToProject);
		this.exportResourcesAction = ActionFactory.EXPORT.create(window);
				
		this.undoAction = ActionFactory.UNDO.create(window);
		this.redoAction = ActionFactory.REDO.create(window);
		this.cutAction = ActionFactory.CUT.create(window);
		this.copyAction = ActionFactory.COPY.create(window);
		this.pasteAction = ActionFactory.PASTE.create(window);
		this.deleteAction = ActionFactory.DELETE.create(window);
		this.findAction = ActionFactory.FIND.create(window);
		this.resetPerspectiveAction = ActionFactory.RESET_PERSPECTIVE.create(window);
		this.customizePerspectiveAction = ActionFactory.EDIT_ACTION_SETS.create(window);
		this.preferencesAction = ActionFactory.PREFERENCES.create(window);
		
		introAction = ActionFactory.INTRO.create(window);
		this.aboutAction = ActionFactory.ABOUT.create(window);
		
		this.helpContentsAction = ActionFactory.HELP_CONTENTS.create(window);
		this.searchContentsAction = ActionFactory.HELP_SEARCH.create(window);
		this.dynamicHelpAction = ActionFactory.DYNAMIC_HELP.create(window);
		this.showViewMenuAction = ActionFactory.SHOW_VIEW_MENU.create(window);
		this.navigationBackwardHistoryAction = ActionFactory.BACKWARD_HISTORY.create(window);
		this.navigationForwardHistoryAction = ActionFactory.FORWARD_HISTORY.create(window);
		
		// register hands each action to ActionBarAdvisor, which disposes it together with the
		// advisor and activates its key binding; importWizardsAction is a contribution item and is
		// not registered.
		register(openWorkspaceAction);
		register(newWizardDropDownAction);
		register(copyFilesToProject);
		
		register(closeAction);
		register(closeAllAction);
		register(saveAction);
		register(saveAsAction);
		register(saveAllAction);
		register(quitAction);
		register(printAction);
		register(exportResourcesAction);
		
		register(undoAction);
		register(redoAction);
		register(cutAction);
		register(copyAction);
		register(pasteAction);
		register(deleteAction);
		register(findAction);
		register(preferencesAction);
		
		register(resetPerspectiveAction);
 		register(customizePerspectiveAction);
		register(showViewMenuAction);
		register(introAction);
		register(helpContentsAction);
		register(searchContentsAction);
		register(dynamicHelpAction);
		register(aboutAction);

		register(navigationBackwardHistoryAction);
		register(navigationForwardHistoryAction);
	}

	/**
	 * The search must come first, because the array passed to the menu is a copy of the shortlist
	 * taken at this point and ids added afterwards would not reach the menu.
	 */
	private IContributionItem createImportWizardMenu(IWorkbenchWindow window) {
		searchImportWizards();
		return new IloImportWizardMenu(
				window, "importWizardShortlist", getImportWizardShortcuts()); //$NON-NLS-1$
	}

	/**
	 * Reads the rcpimportwizard extensions of ilog.odms.ide.ui and adds each wizard element's id
	 * when it has no enablement child, or exactly one that evaluates to TRUE. Elements with two or
	 * more enablement children are skipped. For example, three elements with zero children, one
	 * true child and one false child yield two ids, in that order.
	 */
	private void searchImportWizards() {
		IExtension[] extensions = Platform.getExtensionRegistry()
				.getExtensionPoint("ilog.odms.ide.ui", "rcpimportwizard") //$NON-NLS-1$ //$NON-NLS-2$
				.getExtensions();
		Expression enablement = null;
		if (extensions != null) {
			for (int i = 0; i < extensions.length; i++) {
				IExtension ext = extensions[i];
				IConfigurationElement[] importWizardElements = ext
						.getConfigurationElements();
				for (int j = 0; j < importWizardElements.length; j++) {
					IConfigurationElement wizard = importWizardElements[j];
					IConfigurationElement[] children = wizard
							.getChildren(TAG_ENABLEMENT);
					if (children.length == 0) {
						addImportWizardShortcut(wizard.getAttribute("id")); //$NON-NLS-1$
					} else // children.length == 1
					if (children.length == 1)
						try {
							enablement = ElementHandler.getDefault().create(
									ExpressionConverter.getDefault(),
									children[0]);
							// The expression sees a fresh empty Object as its default variable and
							// the workbench's current evaluation state as parent, with plugin
							// activation allowed so property testers from inactive bundles can
							// load.
							IEvaluationContext context = IloIdePlugin
									.getEvalContext(new Object());
							// Only TRUE counts; FALSE and NOT_LOADED both leave the wizard out.
							if (enablement.evaluate(context) == EvaluationResult.TRUE) {
								addImportWizardShortcut(wizard
										.getAttribute("id")); //$NON-NLS-1$
							}
						} catch (CoreException e) {
							// A malformed expression only logs its status, and the loop continues
							// with the next element.
							IloIdePlugin.getDefault().getLog().log(e.getStatus());
						}
				}
			}
		}
	}

	/**
	 * Top-level menus appear in the order they are added; the MB_ADDITIONS marker between Navigate
	 * and Window gives other contributions a place for their own top-level menus.
	 */
	protected void fillMenuBar(IMenuManager menuBar) {
		menuBar.add(createFileMenu());
		menuBar.add(createEditMenu());
		menuBar.add(createNavigateMenu());		
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menuBar.add(createWindowMenu());
		menuBar.add(createHelpMenu());
	}
	
	private MenuManager createFileMenu() {
		MenuManager fileMenu = new MenuManager(IDEWorkbenchMessages.Workbench_file, IWorkbenchActionConstants.M_FILE);
		// The New and Import submenus come first, followed by the direct copy-files action.
		fileMenu.add(createNewSubMenu());
		fileMenu.add(this.createImportSubMenu());
		fileMenu.add(copyFilesToProject);
		fileMenu.add(new Separator());
		// Leaves an extension slot under the import entries, before Close, for contributions to
		// IMPORT_EXT.
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.IMPORT_EXT));
		fileMenu.add(new Separator());
		fileMenu.add(closeAction);
		fileMenu.add(closeAllAction);
		fileMenu.add(new Separator());
		fileMenu.add(saveAction);
		fileMenu.add(saveAsAction);
		fileMenu.add(saveAllAction);
		fileMenu.add(new Separator());
		fileMenu.add(printAction);
		fileMenu.add(new Separator());
		fileMenu.add(openWorkspaceAction);
		fileMenu.add(new Separator());
		fileMenu.add(exportResourcesAction);
		fileMenu.add(new Separator());
		fileMenu.add(quitAction);
		return fileMenu;
	}

	private MenuManager createEditMenu() {
		MenuManager editMenu = new MenuManager(IDEWorkbenchMessages.Workbench_edit, IWorkbenchActionConstants.M_EDIT);
		editMenu.add(undoAction);
		editMenu.add(redoAction);
		editMenu.add(new Separator());
		editMenu.add(cutAction);
		editMenu.add(copyAction);
		editMenu.add(pasteAction);
		editMenu.add(new Separator());
		editMenu.add(deleteAction);
		// Select All is a command item built by getSelectAllItem, not an ActionFactory action like
		// its neighbours.
		editMenu.add(getSelectAllItem());
		editMenu.add(new Separator());		
		editMenu.add(findAction);		
		// FIND_EXT and the MB_ADDITIONS separator are named slots that other contributions can
		// target by id.
		editMenu.add(new GroupMarker(IWorkbenchActionConstants.FIND_EXT));
		editMenu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		return editMenu;
	}
	
	private MenuManager createNavigateMenu() {
		MenuManager navigateMenu = new MenuManager(IDEWorkbenchMessages.Workbench_navigate, IWorkbenchActionConstants.M_NAVIGATE);
		// Only markers precede the history actions, so by default the menu holds just Back and
		// Forward, plus whatever is contributed to OPEN_EXT, SHOW_EXT or MB_ADDITIONS.
		navigateMenu.add(new Separator());		
		navigateMenu.add(new GroupMarker(IWorkbenchActionConstants.OPEN_EXT));
		navigateMenu.add(new Separator(IWorkbenchActionConstants.SHOW_EXT));		
		navigateMenu.add(new Separator());
		navigateMenu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));

		navigateMenu.add(navigationBackwardHistoryAction);
		navigateMenu.add(navigationForwardHistoryAction);
		return navigateMenu;
	}
	
	private MenuManager createWindowMenu() {
		MenuManager windowMenu = new MenuManager(IDEWorkbenchMessages.Workbench_window, IWorkbenchActionConstants.M_WINDOW);
		// The Show View submenu takes the SHOW_VIEW_MENU id and is filled by the views shortlist
		// item for this window.
		MenuManager showViewMenuMgr = new MenuManager(IDEWorkbenchMessages.Workbench_showView, ActionFactory.SHOW_VIEW_MENU.getId());
		IContributionItem showViewMenu = ContributionItemFactory.VIEWS_SHORTLIST.create(getWindow());
		showViewMenuMgr.add(showViewMenu);
		windowMenu.add(showViewMenuMgr);
		windowMenu.add(new Separator());
		windowMenu.add(resetPerspectiveAction);
		windowMenu.add(customizePerspectiveAction);
		windowMenu.add(new Separator());
		windowMenu.add(preferencesAction);
		return windowMenu;
	}
	
	private MenuManager createHelpMenu() {
		MenuManager helpMenu = new MenuManager(IDEWorkbenchMessages.Workbench_help, IWorkbenchActionConstants.M_HELP);
		helpMenu.add(introAction);
		helpMenu.add(new Separator());
		helpMenu.add(helpContentsAction);
		helpMenu.add(searchContentsAction);
		helpMenu.add(dynamicHelpAction);
		helpMenu.add(new Separator());
		// Gives contributions a slot between the help content entries and About.
		helpMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		helpMenu.add(new Separator());
		helpMenu.add(aboutAction);
		return helpMenu;
	}
	
	private MenuManager createImportSubMenu() {
		// Uses the IMPORT action id as menu id so contributions can address it. Its only content
		// is the shortlist item created in makeActions, so makeActions must have run.
		MenuManager importMenu = new MenuManager(IloMessages.IloApplicationActionBarAdvisor_import, ActionFactory.IMPORT.getId());
		importMenu.add(importWizardsAction);
		return importMenu;
	}
	
	private MenuManager createNewSubMenu() {
		MenuManager newMenu = new MenuManager(IDEWorkbenchMessages.Workbench_new, ActionFactory.NEW.getId());
		// Replacing the field on every call means only the latest NewWizardMenu is kept.
		this.newWizardMenu = new NewWizardMenu(getWindow());
		newMenu.add(newWizardMenu);
		newMenu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		return newMenu;
	}
	
	/**
	 * Fills the coolbar with the workbench actions.
	 */
	protected void fillCoolBar(ICoolBarManager coolbar) {
		// The coolbar holds two toolbars, file and navigation, each wrapped with a fixed id; the
		// group markers around them are where other toolbars can be inserted.
		coolbar.add(new GroupMarker("group.file")); //$NON-NLS-1$
		IToolBarManager fileToolbar = new ToolBarManager(coolbar.getStyle());
		fileToolbar.add(newWizardDropDownAction);
		fileToolbar.add(saveAction);
		fileToolbar.add(saveAllAction);
		fileToolbar.add(printAction);
		fileToolbar.add(new Separator());
		fileToolbar.add(undoAction);
		fileToolbar.add(redoAction);
		fileToolbar.add(new Separator());
		fileToolbar.add(cutAction);
		fileToolbar.add(copyAction);
		fileToolbar.add(pasteAction);
		coolbar.add(new ToolBarContributionItem(fileToolbar, "org.eclipse.ui.workbench.file")); //$NON-NLS-1$
		coolbar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		coolbar.add(new GroupMarker("group.nav")); //$NON-NLS-1$
		IToolBarManager navToolBar = new ToolBarManager(coolbar.getStyle());
		// Inside the navigation toolbar, history.group and group.application precede Back and
		// Forward as slots for contributed items.
		navToolBar.add(new Separator("history.group")); //$NON-NLS-1$
		navToolBar.add(new GroupMarker("group.application")); //$NON-NLS-1$
		navToolBar.add(navigationBackwardHistoryAction);
		navToolBar.add(navigationForwardHistoryAction);
		coolbar.add(new ToolBarContributionItem(navToolBar, "org.eclipse.ui.workbench.navigate")); //$NON-NLS-1$
	}
	
	/**
	 * Ignores an id that is already present, so the list keeps first-seen order without
	 * duplicates; adding the same id twice leaves one entry.
	 */
	protected void addImportWizardShortcut(String id) {		
		if (!_importWizardShortcuts.contains(id)) {
			_importWizardShortcuts.add(id);
		}
	}
	
	protected String[] getImportWizardShortcuts() {
		// Returns a new array on each call, so later additions do not change an array already
		// handed out.
		return _importWizardShortcuts.toArray(new String[0]);
	}
		
	private IContributionItem getSelectAllItem() {
		// Only ids, label and tooltip are supplied; both image names and the help context are
		// null.
		return getItem(ActionFactory.SELECT_ALL.getId(), 
				"org.eclipse.ui.edit.selectAll", 
				null, null, 
				WorkbenchMessages.Workbench_selectAll, 
				WorkbenchMessages.Workbench_selectAllToolTip,
				null);		
	}

	/**
	 * returns a contribution item for a command.
	 */
	private IContributionItem getItem(String actionId, String commandId, String image, String disabledImage, String label, String tooltip, String helpContextId) {
		// Maps actionId to commandId in the window's action-command mapping service before
		// building the item. It then returns a push-style item that runs commandId with the given
		// label and tooltip, looking up the image names in the workbench's shared images.
		ISharedImages sharedImages = getWindow().getWorkbench().getSharedImages();
		IActionCommandMappingService acms = getWindow().getService(
			IActionCommandMappingService.class);
		acms.map(actionId, commandId);
		
		CommandContributionItemParameter commandParm = new CommandContributionItemParameter(
				getWindow(), 
				actionId, 
				commandId, 
				null, 
				sharedImages.getImageDescriptor(image),
				sharedImages.getImageDescriptor(disabledImage), null, label,
				null, tooltip,
				CommandContributionItem.STYLE_PUSH, null, false);
		return new CommandContributionItem(commandParm);
	}
}
