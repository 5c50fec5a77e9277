package ilog.odms.ide.rcp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.help.standalone.Help;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.eclipse.ui.internal.ide.ChooseWorkspaceDialog;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.internal.ide.StatusUtil;

/**
 * This class controls all aspects of the application's execution
 */
public class IloApplication implements IApplication, IExecutableExtension {
	
	private static final String DEFAULT_WORKSPACE_LOCATION = "IBM/ILOG/CPLEX_Studio2212/workspace"; //$NON-NLS-1$	
	private static final String DEFAULT_APPLICATION_DATA = "Application Data";
	
	private static final String PROP_EXIT_CODE = "eclipse.exitcode"; //$NON-NLS-1$
    
	/**
	 * Name of the workspace metadata directory
	 */
	public static final String METADATA_FOLDER = ".metadata"; //$NON-NLS-1$

    /**
     * Name of the version file
     */
    private static final String VERSION_FILENAME = "version.ini"; //$NON-NLS-1$
    /**
     * Key of the workspace version in the version file
     */
    private static final String WORKSPACE_VERSION_KEY = "org.eclipse.core.runtime"; //$NON-NLS-1$
    /**
     * Current workspace version
     */
    private static final String WORKSPACE_VERSION_VALUE = "1"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 * And then we move to IDEWorkbenchAdvisor intiailize() and preStartup.. 
	 */
    @Override
	public Object start(IApplicationContext context) throws Exception {
		// The display must exist before anything else here: the splash shell, the OpenDocument
		// listener and the CommandLineArgs help dialogs all use it.
		Display display = PlatformUI.createDisplay();
		
		
		IloOpenDocumentEventProcessor openDocProcessor = new IloOpenDocumentEventProcessor();
        // Register open application listener
		display.addListener(SWT.OpenDocument, openDocProcessor);
		try {
	        // Gives the splash shell the workspace dialog's title and images, since it is used as
	        // the parent of the dialogs opened below.
	        Shell sh = WorkbenchPlugin.getSplashShell(display);
	        if (sh != null) {
	            sh.setText(ChooseWorkspaceDialog.getWindowTitle());
	            sh.setImages(Dialog.getDefaultImages());
	        }
	        CommandLineArgs args = new CommandLineArgs(context, display);
            // The help options run before the workspace check, so showing or shutting down help
            // never prompts for or locks a workspace.
            if (args.getDisplayHelp() != null || args.getShutdownHelp()) {
                // Tells the platform the application is up, which brings down the splash before
                // help runs; the splash shell goes first, as on the cancel path below.
                WorkbenchPlugin.unsetSplashShell(display);
                context.applicationRunning(); // Not useful but convenient
                displayHelp(args.getDisplayHelp(), args.getShutdownHelp());
                return IApplication.EXIT_OK;                
            }
			// processing workbench startup
			if (!checkInstanceLocation(sh)) {
				// if the operation was cancelled, then pre-set the exit value
				// to OK
				WorkbenchPlugin.unsetSplashShell(display);
				context.applicationRunning();
				return EXIT_OK;
			}
			// The advisor gets the same processor instance that the display listener feeds.
			IloApplicationWorkbenchAdvisor advisor = new IloApplicationWorkbenchAdvisor(openDocProcessor);

            // Pass expert argument to the current environment
            if (args.getNativeLocale() != null) {
                // Set before the workbench runs, so code started by it can read them from the
                // system properties.
                System.setProperty("OPL_NATIVE_LOCALE", args.getNativeLocale());
            }
            if (args.getCharset() != null) {
                System.setProperty("OPL_CHARSET", args.getCharset());
            }
			//----------------------------
			// Start the user interface
			//----------------------------
			//
	        int returnCode = PlatformUI.createAndRunWorkbench(display, advisor);
	        // Only a workbench restart maps to a non-OK code; a normal close or a failed start
	        // both exit with EXIT_OK.
	        if (returnCode != PlatformUI.RETURN_RESTART) {
				return EXIT_OK;
	        }
	        // Return an arbitrary code here since the return code sent to  calling process is arbitrary
	        return EXIT_RELAUNCH.equals(Integer.getInteger(PROP_EXIT_CODE)) ? EXIT_RELAUNCH : EXIT_RESTART;

		} finally {
			// Runs on every path, including the help and cancel returns, so the display is
			// disposed and any workspace lock is released.
			display.dispose();
            Location instanceLoc = Platform.getInstanceLocation();
            if (instanceLoc != null)
                instanceLoc.release();
		}
    }

	/**
	 * Return true if a valid workspace path has been set and false otherwise.
	 * Prompt for and set the path if possible and required.
	 * 
	 * @return true if a valid instance location has been set and false
	 *         otherwise
	 */
	private boolean checkInstanceLocation(Shell shell) {

		// -data @none was specified but an ide requires workspace
        Location instanceLoc = Platform.getInstanceLocation();
		// A null instance location means the launch asked for no workspace at all, which this IDE
		// cannot run without.
		if (instanceLoc == null) {
			MessageDialog
					.openError(
							shell,
							IDEWorkbenchMessages.IDEApplication_workspaceMandatoryTitle,
							IDEWorkbenchMessages.IDEApplication_workspaceMandatoryMessage);
			return false;
		}

		// -data "/valid/path", workspace already set
		if (instanceLoc.isSet()) {
			// make sure the meta data version is compatible (or the user has
			// chosen to overwrite it).
			IDEWorkbenchPlugin.log("-data /valid/path, workspace already set:"+instanceLoc.getURL());
			// The version check runs before locking, so declining the warning leaves the workspace
			// untouched.
			if (!checkValidWorkspace(shell, instanceLoc.getURL())) {
				return false;
			}

			// at this point its valid, so try to lock it and update the
			// metadata version information
			try {
				// lock() returns false when another process holds the workspace; the directory
				// check below only picks which message to show.
				if (instanceLoc.lock()) {
					// The version file is rewritten only once this process owns the lock.
					writeWorkspaceVersion();
					return true;
				}

                File workspaceDirectory = new File(instanceLoc.getURL().getFile());
                if (workspaceDirectory.exists()) {
                    MessageDialog
                            .openError(
                                    shell,
                                    IDEWorkbenchMessages.IDEApplication_workspaceCannotLockTitle,
                                    NLS.bind(IDEWorkbenchMessages.IDEApplication_workspaceCannotLockMessage,
                                            workspaceDirectory.getAbsolutePath()));
                } else {
                    MessageDialog
                            .openError(
                                    shell,
                                    IDEWorkbenchMessages.IDEApplication_workspaceCannotBeSetTitle,
                                    IDEWorkbenchMessages.IDEApplication_workspaceCannotBeSetMessage);
                }
			} catch (IOException e) {
				IDEWorkbenchPlugin.log(
						"Could not obtain lock for workspace location", e);//$NON-NLS-1$
				MessageDialog.openError(shell,
						IDEWorkbenchMessages.InternalError, e.getMessage());
			}

			return false;
		}

		// -data @noDefault or -data not specified, prompt and set
		ChooseWorkspaceData launchData = new ChooseWorkspaceData(getDefaultWorkspaceLocation(instanceLoc));
		boolean force = false;
		while (true) {
			// A null URL means the user cancelled, which ends startup with EXIT_OK.
			URL workspaceUrl = promptForWorkspace(shell, launchData, force);
			if (workspaceUrl == null) {
				return false;
			}

			// if there is an error with the first selection, then force the
			// dialog to open to give the user a chance to correct
			force = true;

			try {
				// the operation will fail if the url is invalid
				// or if the workspace is in use by another
				// process
				if (instanceLoc.set(workspaceUrl, true)) {
					// The recent-workspace list is saved only after a location has been accepted
					// and locked.
					launchData.writePersistedData();
					writeWorkspaceVersion();
					return true;
				}
			} catch (IllegalStateException e) {
				MessageDialog
						.openError(
								shell,
								IDEWorkbenchMessages.IDEApplication_workspaceCannotBeSetTitle,
								IDEWorkbenchMessages.IDEApplication_workspaceCannotBeSetMessage);
				return false;
			} catch (IOException e) {
				MessageDialog
						.openError(
								shell,
								IDEWorkbenchMessages.IDEApplication_workspaceCannotBeSetTitle,
								IDEWorkbenchMessages.IDEApplication_workspaceCannotBeSetMessage);
				return false;
			}

			MessageDialog.openError(
					shell,
					IDEWorkbenchMessages.IDEApplication_workspaceInUseTitle,
					NLS.bind(IDEWorkbenchMessages.IDEApplication_workspaceInUseMessage,
							workspaceUrl.getFile()));
		}
	}

	/**
	 * Return the default workspace location, below the application data directory
	 * @param instanceLoc
	 * @return
	 */
	private URL getDefaultWorkspaceLocation(Location instanceLoc) {
		// Kept as the fallback if the per-user URL cannot be built.
		URL defaultURL = instanceLoc.getDefault();
		
		try {
			IPath defaultPath = getApplicationData().append(DEFAULT_WORKSPACE_LOCATION);
  			
  			defaultURL = new URL("file", null, defaultPath.toOSString()); //$NON-NLS-1$
  		} catch (MalformedURLException e) {
  			// we should always be able to make a URL from a String
			IDEWorkbenchPlugin
					.log(
							e.getMessage(),
							new Status(
                                    IStatus.ERROR, IDEWorkbenchPlugin.IDE_WORKBENCH, IStatus.ERROR,
									e.getMessage() == null ? "" : e.getMessage(), //$NON-NLS-1$
									e));
		}		
		return defaultURL;
	}

	
	/**
	 * Get the Application Data path information
	 * @return
	 */
	private IPath getApplicationData() {
		IPath appDataPath = null;

		// APPDATA is normally set only on Windows; elsewhere the path falls back to user.home plus
		// "Application Data", e.g. /home/u/Application Data.
		String appData = System.getenv("APPDATA");
		if (appData == null) {
			appDataPath = new Path(System.getProperty("user.home"));
			appDataPath = appDataPath.append(DEFAULT_APPLICATION_DATA);
		} else {
			appDataPath = new Path(appData);
		}

		return appDataPath;

	}

	/**
	 * Main method for testing 
	 * @param args
	 */
	public static void main(String[] args) {
		String appData = System.getenv("APPDATA");
		System.out.println(appData);
		
	}
	
	/**
	 * Open a workspace selection dialog on the argument shell, populating the
	 * argument data with the user's selection. Perform first level validation
	 * on the selection by comparing the version information recorded in the
	 * metadata to the version information of the ide. Returns null if no
	 * valid selection was made or if the dialog was canceled.
	 */
	private URL promptForWorkspace(Shell shell, ChooseWorkspaceData launchData,
			boolean force) {
		URL url = null;
		do {
			// prompt() fills launchData; a null selection is how cancel is reported.
			new ChooseWorkspaceDialog(shell, launchData, false, true).prompt(force);
			String instancePath = launchData.getSelection();
			if (instancePath == null) {
				return null;
			}

			// the dialog is not forced on the first iteration, but all
			// subsequent
			// iterations are because an error has occurred
			force = true;

			// test if the urls are valid
			if (instancePath.length() <= 0) {
				MessageDialog
						.openError(
								shell,
								IDEWorkbenchMessages.IDEApplication_workspaceEmptyTitle,
								IDEWorkbenchMessages.IDEApplication_workspaceEmptyMessage);
				// continue goes to the while condition; url is null until one has been built, and
				// a null url fails checkValidWorkspace, so the dialog reopens.
				continue;
			}
			File workspaceDirectory = new File(instancePath);
			if (!workspaceDirectory.exists()) {
				// mkdir creates only the last path segment, and its result is not checked.
				workspaceDirectory.mkdir();
			}
			try {
				// create the URL here in order to ensure that it is formatted
				// properly (e.g. by converting '\' to '/')
				String path = workspaceDirectory.getAbsolutePath().replace(
						File.separatorChar, '/');
				url = new URL("file", null, path); //$NON-NLS-1$ 
			} catch (MalformedURLException e) {
				MessageDialog
						.openError(
								shell,
								IDEWorkbenchMessages.IDEApplication_workspaceInvalidTitle,
								IDEWorkbenchMessages.IDEApplication_workspaceInvalidMessage);
				continue;
			}
		} while (!checkValidWorkspace(shell, url));

		return url;
	}

	/**
	 * Return true if the argument version is compatible with the current
	 * version of the IDE, and false otherwise. The version recorded in the
	 * version file located in the argument directory is compared to the version
	 * of the IDE and true is returned if they are compatible and false
	 * otherwise. In order to provide a general mechansim and given that
	 * different compatibility constraints may exist in the future, the version
	 * is expected to be formatted as an integer.
	 */
	private boolean checkValidWorkspace(Shell shell, URL url) {
		// a null url is not a valid workspace
		if (url == null) {
			return false;
		}

		String version = readWorkspaceVersion(url);

		// if the version could not be read, then there is not any existing
		// workspace data
		// in the specified directory, so it is valid.
		if (version == null) {
			// No version file or no version key means a new or foreign directory, accepted without
			// a prompt.
			return true;
		}

		int ideVersion = Integer.parseInt(WORKSPACE_VERSION_VALUE);
		// The stored version must be an integer; only exact equality with WORKSPACE_VERSION_VALUE
		// passes silently.
		int workspaceVersion = Integer.parseInt(version);
		if (workspaceVersion == ideVersion) {
			return true;
		}

		String title = IloMessages.IDEApplication_versionTitle;
		String message = NLS.bind(IloMessages.IDEApplication_versionMessage,
				url.getFile());
		// Started without the splash there is no shell, so the box gets a parent of its own.
		Shell parent = shell != null ? shell : new Shell();
		MessageBox mbox = new MessageBox(parent, SWT.OK | SWT.CANCEL
				| SWT.ICON_WARNING | SWT.APPLICATION_MODAL);
		mbox.setText(title);
		mbox.setMessage(message);

		// Choosing OK accepts the mismatched workspace; its version file is overwritten once it is
		// locked.
		int answer = mbox.open();
		if (parent != shell) {
			parent.dispose();
		}
		return (answer == SWT.OK);
	}

	/**
	 * Return the version information for the workspace in the argument location
	 */
	private static String readWorkspaceVersion(URL workspace) {
		// create is false so reading never creates .metadata or the file.
		File versionFile = getVersionFile(workspace, false);
		if (versionFile == null || !versionFile.exists()) {
			return null;
		}
		try {
			// Although the version file is not spec'ed to be a Java properties
			// file, it happens to follow the same format currently, so using
			// Properties
			// to read it is convenient.
			Properties props = new Properties();
			FileInputStream input = new FileInputStream(versionFile);
			try {
				props.load(input);
			} finally {
				input.close();
			}
			// Null when the file exists but lacks the key, which callers treat as no workspace
			// data.
			return props.getProperty(WORKSPACE_VERSION_KEY);

		} catch (IOException e) {
			IDEWorkbenchPlugin
					.log(
							"Could not read version file", //$NON-NLS-1$
							new Status(
									IStatus.ERROR,
									IDEWorkbenchPlugin.IDE_WORKBENCH, IStatus.ERROR, e.getMessage() == null ? "" : e.getMessage(), e)); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Write the version of the metadata into a known file overwriting any
	 * existing file contents. Writing the version file isn't really crucial, so
	 * the function is silent about failure
	 */
	private static void writeWorkspaceVersion() {
		Location instanceLoc = Platform.getInstanceLocation();
		// Read-only locations and runs without a workspace are skipped silently.
		if (instanceLoc == null || instanceLoc.isReadOnly()) {
			return;
		}

		File versionFile = getVersionFile(instanceLoc.getURL(), true);
		if (versionFile == null) {
			return;
		}

		OutputStream output = null;
		try {
			// The file becomes the single line org.eclipse.core.runtime=1, without a trailing
			// newline, replacing any earlier content.
			String versionLine = WORKSPACE_VERSION_KEY + '='
					+ WORKSPACE_VERSION_VALUE;
			output = new FileOutputStream(versionFile);
			output.write(versionLine.getBytes("UTF-8")); //$NON-NLS-1$

		} catch (IOException e) {
			// Writing the version file isn't really crucial, so we don't need
			// to show an error to the user.
			IDEWorkbenchPlugin
					.log("Could not write version file", StatusUtil.newStatus(IStatus.ERROR, e.getMessage(), e)); //$NON-NLS-1$
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns the <code>File</code> object that represents the workspace
	 * metadata version file.
	 */
	private static File getVersionFile(URL workspaceUrl, boolean create) {
		if (workspaceUrl == null) {
			return null;
		}
		try {
			// make sure the directory exists
			File metaDir = new File(workspaceUrl.getPath(), METADATA_FOLDER);
			// With create false, a missing .metadata yields null; with create true only that one
			// directory level is made.
			if (!metaDir.exists() && (!create || !metaDir.mkdir())) {
				return null;
			}

			// make sure the file exists
			File versionFile = new File(metaDir, VERSION_FILENAME);
			// With create true an empty file is created, which writeWorkspaceVersion then fills.
			if (versionFile.exists()
					|| (create && versionFile.createNewFile())) {
				return versionFile;
			}
		} catch (IOException e) {
			// cannot log because instance area has not been set
		}
		return null;
	}

    private String getHelpEntryHref(String entry) {

        // Any other entry, including unknown names, opens the studio help home.
        if ("cplex".equals(entry)) {
            return "/ilog.odms.cplex.help/help_home.html";
        } else if ("cpo".equals(entry)) {
            return "/ilog.odms.cpo.help/help_home.html";
        } else if ("opl".equals(entry)) {
            return "/ilog.odms.ide.help/help_home.html";
        } else {
            return "/ilog.odms.studio.help/help_home.html";
        }
    }

    private void displayHelp(String entry, boolean shutdown) {
        try {
            // We assume that eclipse.exe is started with the osgi.install.area which is where plugins are. 
            String home = new URL(System.getProperty("osgi.install.area")).getPath();
            String config = new URL(System.getProperty("osgi.configuration.area"))
                    .getPath();
            String debug = System.getProperty("osgi.debug");
            
            Vector<String> options = new Vector<String>();
            // -noexec keeps the help system inside this JVM instead of launching a separate
            // process.
            options.add("-noexec");
            options.add("-eclipsehome");
            options.add(home);

            // Help gets the user home as its instance data area, so it never touches the IDE
            // workspace.
            String data = System.getProperty("user.home");

            options.add("-data");
            options.add(data);
            if (config != null) {
                options.add("-configuration");
                options.add(config);
            }
            if (debug != null) {
                options.add("-debug");
            }

            String[] args = options.toArray(new String[options.size()]);
            Help helpSystem = new Help(args);

            if (shutdown) {
                helpSystem.shutdown();
            } else {
                helpSystem.start();

                // An empty entry, from -displayHelp without a value, shows the default page.
                if (entry.length() > 0) {
                    String href = getHelpEntryHref(entry);
                    helpSystem.displayHelp(href);
                } else {
                    helpSystem.displayHelp();
                }

                Thread eclipseThread = null;
                // Pre-decrement gives 12 polls of 500 ms, about 6 seconds, to find the help
                // thread.
                int retry = 13;
                while ((eclipseThread == null) && (--retry > 0)) {
                    try {
                        // wait .5 sec for the Eclipse thread to initialize
                        Thread.sleep(500);
                    } catch (InterruptedException e) {}
    
                    Thread[] threads = new Thread[Thread.activeCount()];
                    
                    int count = Thread.enumerate(threads);
    
                    for (int i = 0; i < count; i++) {
                        if ("Eclipse".equals(threads[i].getName())) {
                            eclipseThread = threads[i];
                            break;
                        }
                    }
                }
                // Joining keeps start() from returning, and so the process alive, while help runs;
                // if the thread was not found, start returns at once.
                if (eclipseThread != null) {
                    eclipseThread.join();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
    @Override
	public void stop() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null)
			return;
		final Display display = workbench.getDisplay();
		// Closing must run on the UI thread; the dispose check covers a display torn down before
		// the runnable executes.
		display.syncExec(new Runnable() {
                    @Override
                    public void run() {
				if (!display.isDisposed())
					workbench.close();
			}
		});
	}

    @Override
    public void setInitializationData(IConfigurationElement config,
            String propertyName, Object data) throws CoreException {
    }

    /**
     * Encapsulate command line
     */
    static class CommandLineArgs {

        private static final String HELP = "-h";

        private static final String HELP2 = "-help";
        private static final String DISPLAY_HELP = "-displayHelp";
        private static final String SHUTDOWN_HELP = "-shutdownHelp";

        private static final String X_HELP = "-X";
        private static final String X_NATIVE_LOCALE = "-Xlocale";
        private static final String X_CHARSET = "-Xcharset";

        private boolean _printedHelp;
        private boolean _printedHelpX;
        private String _nativeLocale;
        private String _charset;
        private String _displayHelp;
        private boolean _shutdownHelp;
        Display _currentDisplay;

        /**
         * Option names match case-insensitively. Arguments not recognised are collected and
         * reported, never rejected.
         */
        CommandLineArgs(IApplicationContext context, Display currentDisplay) {
            _currentDisplay = currentDisplay;
            Map contextMap = context.getArguments();
            /* This is an array of command line arguments  */
            String[] args = (String[]) contextMap.get("application.args");
            if (args == null)
                return;
            if (args.length == 0)
                return;

            ArrayList<String> ignoredArgs = new ArrayList<String>();

            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                if (arg.equalsIgnoreCase(HELP) || arg.equalsIgnoreCase(HELP2)) {
                    printHelp();
                } else if (arg.equalsIgnoreCase(X_HELP)) {
                    printHelpX();
                } else if (arg.equalsIgnoreCase(X_NATIVE_LOCALE)) {
                    i++;
                    // A missing value, or one that looks like an option, shows usage and stops
                    // parsing, so later arguments are neither applied nor reported.
                    if ((i >= args.length) || args[i].startsWith("-")) {
                        printHelp();
                        break;
                    }
                    _nativeLocale = args[i];
                } else if (arg.equalsIgnoreCase(X_CHARSET)) {
                    i++;
                    if ((i >= args.length) || args[i].startsWith("-")) {
                        printHelp();
                        break;
                    }
                    _charset = args[i];
                } else if (arg.equalsIgnoreCase(DISPLAY_HELP)) {
                    i++;
                    if ((i >= args.length) || args[i].startsWith("-")) {
                        // -displayHelp without a value still requests help, with the default page;
                        // parsing stops here.
                        _displayHelp = "";
                        break;
                    }
                    _displayHelp = args[i];
                   } else if (arg.equalsIgnoreCase(SHUTDOWN_HELP)) {
                       _shutdownHelp = true;  
                } else {
                    ignoredArgs.add(args[i]);
                }
            }
            // Only usage is shown; both fields stay set, and start then takes the shutdown path.
            if (_displayHelp !=null && _shutdownHelp) {
                 // Can not use two arguments that are exclusive.
                 printHelp();
            }
            if (ignoredArgs.size() > 0) {
                System.err.println("IGNORED arguments: " + ignoredArgs);
            }
        }

        private void printHelp() {
            // The flag limits usage to one display even when several bad options are seen.
            if (_printedHelp)
                return;
            final StringBuilder builder = new StringBuilder();
            builder.append("USAGE oplide [arguments] [<path>]\n");
            builder.append("<path>                        Open file in IDE, reuse existing IDE instance\n");
            builder.append("[arguments]\n");
            builder.append("  -h                          This help message\n");
            builder.append("  -help                       This help message\n");
            builder.append("  -displayHelp                Open help system with documentation, do not open IDE\n");
            builder.append("  -shutdownHelp               Shutdown help system\n");
            builder.append("  --launcher.openFile <path>  Open file in IDE, reuse existing IDE instance\n");
            builder.append("  -clean                      Clean workspace caches, helps when your IDE starts to behave in unusual ways\n");
            builder.append("  -data <path>                Path to workspace\n");
            builder.append("  -debug [<path>]             Debug mode, optional path to .options file\n");
            builder.append("  -consolelog                 Mirror .log file to console\n");
            builder.append("  -nl <locale>                Locale in with the IDE is running\n");
            builder.append("  -nosplash                   Start IDE without splash screen\n");
            builder.append("  -vm <path>                  Path to JVM\n");
            builder.append("  -vmargs <args>              JVM arguments\n");
            System.err.println(builder.toString());
            // The constructor runs on the UI thread, so syncExec runs the dialog immediately and
            // blocks until it closes.
            _currentDisplay.syncExec(new Runnable() {

                @Override
                public void run() {
                    if (!_currentDisplay.isDisposed()) {
                        MessageDialog.openInformation(null, "", builder.toString());                
                    }
                }
            });
            _printedHelp = true;
        }

        private void printHelpX() {
            if (_printedHelpX)
                return;
            final StringBuilder builder = new StringBuilder();
            builder.append("Extended USAGE oplide [arguments]\n");
            builder.append("[arguments]\n");
            builder.append("  -X                   This help message\n");
            builder.append("  -Xlocale <locale>    Force OPL native runtime to use given system locale\n");
            builder.append("  -Xcharset <charset>  Force OPL native runtime to use given Java charset\n");
            _currentDisplay.syncExec(new Runnable() {

                @Override
                public void run() {
                    if (!_currentDisplay.isDisposed()) {
                        MessageDialog.openInformation(null, "", builder.toString());                
                    }
                }
            });
            _printedHelpX = true;
        }

        String getNativeLocale() {
            return _nativeLocale;
        }

        String getCharset() {
            return _charset;
        }

        String getDisplayHelp() {
            return _displayHelp;
        }
        
        boolean getShutdownHelp() {
            return _shutdownHelp;
        }
    }
}
