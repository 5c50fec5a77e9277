/*
 * Plugin activator for ilog.odms.ide.rcp that keeps the running instance in a static field between
 * start and stop. It builds evaluation contexts from the workbench's current state. It also calls
 * methods on another bundle's activator by reflection, which openFile uses to open files through
 * ilog.odms.ide.ui.
 */
package ilog.odms.ide.rcp;

import java.lang.reflect.Method;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.services.IEvaluationService;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class IloIdePlugin extends AbstractUIPlugin {
    public static final String PLUGIN_ID = "ilog.odms.ide.rcp"; //$NON-NLS-1$

    /**
     * Set in start and cleared in stop, so getDefault returns null outside that span.
     */
    private static IloIdePlugin plugin;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        IloDebugOptions.initDebugOptions();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static IloIdePlugin getDefault() {
        return plugin;
    }

    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    public static IEvaluationContext getEvalContext(final Object selection) {
    	// The selection becomes the default variable and the current workbench state becomes the
    	// parent; when no evaluation service exists the parent is null, so only the selection is
    	// visible.
    	IEvaluationContext c = new EvaluationContext(getApplicationContext(), selection);
    	c.setAllowPluginActivation(true);
    	return c;
    }

	public static IEvaluationContext getApplicationContext() {
		IEvaluationService es = PlatformUI
				.getWorkbench().getService(IEvaluationService.class);
		return es == null ? null : es.getCurrentState();
	}

	public void openFile(String path) {
		try {
			// Any failure, including a missing method or an exception thrown by openFile itself,
			// is logged as an error instead of thrown.
			invokeMethodOnPluginActivator("ilog.odms.ide.ui", "openFile", new Class[] { String.class }, new Object[] { path });
		} catch (Exception e) {
			getDefault().getLog().log(
					new Status(IStatus.ERROR,
							PLUGIN_ID, e.getMessage(), e));
		}
	}
	
	/**
	 * Reads the Bundle-Activator header of the bundle, loads that class and calls its static
	 * no-argument getPlugin to get the instance. It then calls the public method methodName with
	 * parameter types args and values objs on that instance and returns its result. Reflection
	 * errors, including an exception raised by the target and wrapped as
	 * InvocationTargetException, go to the caller.
	 */
	public final static Object invokeMethodOnPluginActivator(String pluginId, String methodName, Class[] args, Object[] objs) throws Exception {
		Bundle bundle = Platform.getBundle(pluginId);		
		String activator = bundle.getHeaders().get("Bundle-Activator");
		Class activatorClass = bundle.loadClass(activator);
		Method method = activatorClass
				.getMethod("getPlugin");
		Object activatorInstance = method.invoke(null);
		Method targetMethod = activatorInstance.getClass().getMethod(methodName, args);
		return targetMethod.invoke(activatorInstance, objs);		
	}
}
