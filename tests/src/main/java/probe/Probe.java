/*
 * Runs inside the launched workbench as an early-startup hook and records what it observes as text
 * lines. Those lines go to the file named by probe.out, where the external tests read them.
 * earlyStartup runs off the UI thread, so every widget access is wrapped in display.syncExec or
 * asyncExec. dump() must run first because it sets the window field that later steps use. The
 * steps then run in a fixed order: requested menu clicks, an editor listing, a port round trip and
 * a page close. Finally the lines are written and the application is stopped, unless probe.stay is
 * set.
 */
package probe;

import ilog.odms.ide.rcp.IloDebugOptions;
import ilog.odms.ide.rcp.IloOpenFileUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.application.ApplicationHandle;

/** Test-only: does what the system properties probe.* ask once the window is up, writes what it sees to probe.out. */
public class Probe implements IStartup {
	/**
	 * Filled from both threads and written only once, near the end. An exception before that write
	 * leaves no probe file at all.
	 */
	private final List<String> out = new ArrayList<>();
	private Display display;
	private IWorkbenchWindow window;

	public void earlyStartup() {
		display = PlatformUI.getWorkbench().getDisplay();
		try {
			display.syncExec(this::dump);
			String click = System.getProperty("probe.click");
			// probe.click holds menu paths separated by semicolons, e.g. "File/Import/Archive
			// File;File/Copy Files to Project...". Each click is posted asynchronously because the
			// dialog it opens blocks the UI thread until closed.
			for (String path : click == null ? new String[0] : click.split(";")) {
				display.asyncExec(() -> find(window.getShell().getMenuBar(), path).notifyListeners(SWT.Selection, new Event()));
				// Fixed wait for the dialog to appear. The following syncExec then runs inside
				// that dialog's own event loop, which lets dialogs() close it.
				Thread.sleep(3000);
				display.syncExec(this::dialogs);
			}
			// Boolean.getBoolean is true only when the property equals "true", ignoring case.
			if (Boolean.getBoolean("probe.editors")) {
				// Leaves time for files sent from outside the process to open as editors.
				Thread.sleep(5000);
				display.syncExec(() -> {
					for (IEditorReference r : window.getActivePage().getEditorReferences())
						out.add("editor " + r.getTitleToolTip());
				});
			}
			String port = System.getProperty("probe.port");
			if (port != null) {
				// Stores the given port and reads it back. The lines of configuration/.oplide
				// under the install location are appended so the test can see the stored entry.
				IloOpenFileUtil.writeRequestOpenPort(Integer.parseInt(port));
				out.add("port " + IloOpenFileUtil.readOpenFilePort());
				out.addAll(Files.readAllLines(Paths.get(Platform.getInstallLocation().getURL().getFile(), "configuration/.oplide")));
			}
			// Closing the active page and listing the menus again, with the prefix "nopage ",
			// shows how the menus look when no page is open.
			if (Boolean.getBoolean("probe.nopage")) {
				display.syncExec(() -> {
					window.getActivePage().close();
					menus(window.getShell().getMenuBar(), "nopage ");
				});
			}
			Files.write(Paths.get(System.getProperty("probe.out")), out);
			// Stops the application through its OSGi application handles and returns early, so the
			// workbench close at the end is skipped.
			if (Boolean.getBoolean("probe.destroy")) {
				BundleContext context = FrameworkUtil.getBundle(Probe.class).getBundleContext();
				for (ServiceReference<ApplicationHandle> ref : context.getServiceReferences(ApplicationHandle.class, null))
					context.getService(ref).destroy();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached after an exception, so a failed probe still shuts the workbench down unless
		// probe.stay is set.
		if (!Boolean.getBoolean("probe.stay"))
			display.asyncExec(() -> PlatformUI.getWorkbench().close());
	}

	private void dump() {
		window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		out.add("title " + window.getShell().getText());
		out.add("perspective " + window.getActivePage().getPerspective().getId());
		// The cast to the internal WorkbenchWindow is needed to reach the cool bar items.
		for (IContributionItem item : ((WorkbenchWindow) window).getCoolBarManager2().getItems())
			out.add("toolbar " + item.getId());
		menus(window.getShell().getMenuBar(), "");
		out.add("prop " + System.getProperty("OPL_NATIVE_LOCALE") + " " + System.getProperty("OPL_CHARSET"));
		out.add("debug " + IloDebugOptions.DEBUG);
		for (IActionSetDescriptor d : WorkbenchPlugin.getDefault().getActionSetRegistry().getActionSets())
			out.add("actionset " + d.getId());
		// Records true only while this preference page id is still registered.
		out.add("prefpage " + (PlatformUI.getWorkbench().getPreferenceManager()
				.find("org.eclipse.equinox.internal.p2.ui.sdk.ProvisioningPreferencePage") != null));
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.installationPages"))
			out.add("installpage " + e.getAttribute("class"));
	}

	/**
	 * Sends a Show event first so that menus filled on show have their items. Each label drops the
	 * accelerator text after the tab and any ampersand mnemonics, so "&Save\tCtrl+S" becomes
	 * "Save". A separator's empty text yields lines ending in "/". Submenus recurse with the
	 * prefix "Parent/".
	 */
	private void menus(Menu menu, String path) {
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			String name = path + item.getText().split("\t")[0].replace("&", "");
			out.add("menu " + name + (item.getEnabled() ? "" : " (disabled)"));
			if (item.getMenu() != null)
				menus(item.getMenu(), name + "/");
		}
	}

	/**
	 * Splitting with limit 2 keeps the rest of the path for recursion, so "File/Import/Archive
	 * File" matches "File" and then looks up "Import/Archive File". If no label matches, it throws
	 * with the unmatched remainder of the path.
	 */
	private MenuItem find(Menu menu, String path) {
		menu.notifyListeners(SWT.Show, new Event());
		String[] parts = path.split("/", 2);
		for (MenuItem item : menu.getItems())
			if (item.getText().split("\t")[0].replace("&", "").equals(parts[0]))
				return parts.length == 1 ? item : find(item.getMenu(), parts[1]);
		throw new IllegalArgumentException(path);
	}

	/**
	 * Looks only at visible shells owned by a JFace Dialog. A wizard dialog also reports its
	 * current page title, giving lines like "dialog Import | Archive file". Each dialog is closed
	 * so the next click starts from the main window.
	 */
	private void dialogs() {
		for (Shell shell : display.getShells()) {
			if (shell.isVisible() && shell.getData() instanceof Dialog) {
				Object d = shell.getData();
				out.add("dialog " + shell.getText() + (d instanceof WizardDialog ? " | " + ((WizardDialog) d).getCurrentPage().getTitle() : ""));
				((Dialog) d).close();
			}
		}
	}
}
