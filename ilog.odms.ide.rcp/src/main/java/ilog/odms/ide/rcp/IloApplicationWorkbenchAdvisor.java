/*
 * Customizes the IDE workbench for this product. It opens windows through its own window advisor,
 * starts in a fixed perspective, and turns on saving and restoring of workbench state. On each
 * idle pass of the event loop it has the open-document processor given to the constructor open any
 * queued files, then runs the superclass idle work. After startup it removes the p2 provisioning
 * preference page and the installed-software and profile-revert installation pages.
 */
package ilog.odms.ide.rcp;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;

/**
 * Application WorkbenchAdvisor
 *
 */
public class IloApplicationWorkbenchAdvisor extends IDEWorkbenchAdvisor {

    private static final String INITIAL_PERSPECTIVE_ID = "ilog.odms.ide.ui.perspective";

    /**
     * Same processor that IloApplication.start registers as the display's SWT.OpenDocument
     * listener; this advisor only asks it to open what it has collected.
     */
    private IloOpenDocumentEventProcessor _openDocProcessor;

    /**
     * @param openDocProcessor
     */
    public IloApplicationWorkbenchAdvisor(IloOpenDocumentEventProcessor openDocProcessor) {
        _openDocProcessor = openDocProcessor;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.application.WorkbenchAdvisor#createWorkbenchWindowAdvisor(org.eclipse.ui.application.IWorkbenchWindowConfigurer)
     */
    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
            IWorkbenchWindowConfigurer configurer) {

         return new IloApplicationWorkbenchWindowAdvisor(configurer);
    }
    
    @Override
    public void eventLoopIdle(Display display) {
        // Runs ahead of the superclass idle work, so documents handed over by the system are
        // opened on the next idle pass after their events arrive.
        _openDocProcessor.openFiles();
        super.eventLoopIdle(display);
    }
    
    @Override
    public void initialize(IWorkbenchConfigurer configurer) {
        super.initialize(configurer);
        // Workbench layout and open editors are saved on exit and restored on the next start.
        configurer.setSaveAndRestore(true);
    }
    
    @Override
    public void preStartup() {
        super.preStartup();
        IDE.registerAdapters();
    }
    
    @Override 
    public void postStartup() {
        super.postStartup();
        removeP2Preferences();
        removeP2InstallationPages();
    }

    private void removeP2Preferences() {
        PreferenceManager preferenceManager = PlatformUI.getWorkbench().getPreferenceManager();
        preferenceManager.remove("org.eclipse.equinox.internal.p2.ui.sdk.ProvisioningPreferencePage");
    }

    private void removeP2InstallationPages() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        Set<IExtension> toRemove = new HashSet<IExtension>();
        IExtensionPoint extensionPoint= registry.getExtensionPoint("org.eclipse.ui.installationPages");
        IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
        // Pages are matched by implementing class name, not extension id; the set keeps an
        // extension listed once even if it declares both pages.
        for (int i = 0; i < elements.length; i++) {
            String attribute = elements[i].getAttribute("class");
            if (attribute.equals("org.eclipse.equinox.p2.ui.InstalledSoftwarePage")) {
                toRemove.add(elements[i].getDeclaringExtension());
            } else if (attribute.equals("org.eclipse.equinox.p2.ui.RevertProfilePage")) {
                toRemove.add(elements[i].getDeclaringExtension());
            }
        }
        try {
            
            // removeExtension only accepts the registry's own token, so it is read by reflection
            // from the private field masterToken. If the field is missing, access fails or the
            // token is refused, the catch silently skips the remaining removals.
            Field masterTokenField = registry.getClass().getDeclaredField("masterToken");
            masterTokenField.setAccessible(true);
            Object masterToken = masterTokenField.get(registry);

            for (IExtension e : toRemove) {
                registry.removeExtension(e, masterToken);
            }
        } catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            // Do nothing in case of unexpected error
        }
        
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.application.WorkbenchAdvisor#getInitialWindowPerspectiveId()
     */
    @Override
    public String getInitialWindowPerspectiveId() {
        return INITIAL_PERSPECTIVE_ID;
    }

    

}
