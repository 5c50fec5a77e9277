package ilog.odms.ide.rcp;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Collects the file paths of open document events and
 * opens the queued files when {@link #openFiles()} is called.
 */
public class IloOpenDocumentEventProcessor implements Listener {

	private ArrayList<String> _filesToOpen = new ArrayList<String>(1);

	public IloOpenDocumentEventProcessor() {
		super();
	}
	
	/**
	 * Events with no path are ignored; nothing is opened here, only queued.
	 */
	public void handleEvent(Event event) {
		if (event.text != null)
			_filesToOpen.add(event.text);
	}
	
	public void openFiles() {
		if (_filesToOpen.isEmpty())
			return;
		// Copying and clearing first means a path queued during openFile waits for the next call
		// and does not disturb this loop.
		final String[] filePaths = _filesToOpen.toArray(new String[_filesToOpen
				.size()]);
		_filesToOpen.clear();
		for (String path : filePaths) {
			IloIdePlugin.getDefault().openFile(path);
		}
	}
}
