package ilog.odms.ide.rcp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.internal.ide.StatusUtil;

/**
 * Utility class that writes and reads the open file port number
 * in the .oplide file below the installation location.
 * The file written by {@link #writeRequestOpenPort(int)} is deleted when the VM exits.
 */
public class IloOpenFileUtil {
	/**
	 * The property holding the open file port number.
	 */
	private static final String PROP_OPEN_FILE_PORT = "openFilePort";
	
	/**
	 * The path to the file, relative to the installation location,
	 * containing the open file port number.
	 */
	private static final String FILE_OPLIDE = "configuration/.oplide";


	
	/**
	 * Writes out the port number to the temporary file.
	 * 
	 * @param port the open file port number
	 */
	public static void writeRequestOpenPort(int port) {
    Location loc = Platform.getInstallLocation();
    assert loc.isSet();

		// The install URL's path is used directly, so an install at /opt/ide/ gives
		// /opt/ide/configuration/.oplide.
		File f = new File(loc.getURL().getFile(), FILE_OPLIDE);
		File fParent = f.getParentFile();
		if (!fParent.exists()) {
			fParent.mkdirs();
		}
		// Assertions run only when the VM is started with -ea; otherwise an existing or unwritable
		// file surfaces as an IOException below.
		assert !f.exists() && f.canWrite();
		
		Properties props = new Properties();
		props.put(PROP_OPEN_FILE_PORT, Integer.toString(port));
		
		try {
			FileOutputStream os = new FileOutputStream(f);
			// Deletion is registered only once the file has been created, so a failed open leaves
			// nothing to remove at exit.
			f.deleteOnExit();
			try {
				props.store(os, null);
			} finally {
				os.close();
			}

		} catch (IOException e) {
			// Write failures are logged, not thrown; the caller cannot tell the port was not
			// saved.
			IDEWorkbenchPlugin.log(e.getMessage(), StatusUtil.newStatus(IStatus.ERROR, e.getMessage(), e)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Reads the port stored by writeRequestOpenPort, or returns -1 if the file cannot be read.
	 */
	public static int readOpenFilePort() {
		Location loc = Platform.getInstallLocation();
    assert loc.isSet();

		File f = new File(loc.getURL().getFile(), FILE_OPLIDE);
		assert f.exists() && f.canRead();
		
		
		try {
			Properties props = new Properties();
			FileInputStream is = new FileInputStream(f);
			try {
				props.load(is);
			} finally {
				is.close();
			}
			// A missing or non-numeric property throws NumberFormatException, which this method
			// does not catch.
			return Integer.parseInt(props.getProperty(PROP_OPEN_FILE_PORT));
	    	
		} catch (IOException e) {
			IDEWorkbenchPlugin.log(e.getMessage(), StatusUtil.newStatus(IStatus.ERROR, e.getMessage(), e)); //$NON-NLS-1$
		}
		return -1;

	}

}
