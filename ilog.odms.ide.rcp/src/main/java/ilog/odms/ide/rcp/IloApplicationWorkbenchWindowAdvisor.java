/*
 * Prepares each workbench window before and after it opens. It sets the initial size, which bars
 * are visible, the title, and the data types that can be dropped onto the editor area. It also
 * supplies IloApplicationActionBarAdvisor to build the window's menus and coolbar.
 */
package ilog.odms.ide.rcp;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.ide.EditorAreaDropAdapter;
import org.eclipse.ui.part.EditorInputTransfer;
import org.eclipse.ui.part.MarkerTransfer;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Configures the workbench window: its size, bars, title, action bar advisor
 * and the transfers accepted by the editor area.
 */
public class IloApplicationWorkbenchWindowAdvisor extends
    WorkbenchWindowAdvisor {
  
  /**
   * Construct the instance used to advise a workbench window.
   */
  public IloApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
    super(configurer);
  }

  /**
   * Called by the workbench for each new window, so every window gets its own advisor and its own
   * import shortlist.
   */
  public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
      return new IloApplicationActionBarAdvisor(configurer);
  }

  public void preWindowOpen() {
    IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

    // The size is the screen bounds raised to at least 1280 by 1024 in each dimension. A 1920x1080
    // display gives 1920x1080 and a 1024x768 display gives 1280x1024, so the window can be larger
    // than the screen.
    Rectangle screenSize = Display.getCurrent().getBounds();    
    Point size = new Point(screenSize.width, screenSize.height);
    size.x = Math.max(size.x, 1280);
    size.y = Math.max(size.y, 1024);
    configurer.setInitialSize(size);
    configurer.setShowCoolBar(true);
    configurer.setShowMenuBar(true);
    configurer.setShowPerspectiveBar(false);
    configurer.setShowProgressIndicator(true);
    configurer.setShowStatusLine(true);
    configurer.setTitle(IloMessages.IloApplicationWorkbenchWindowAdvisor_title);
    
    // Editor inputs, workspace resources, operating system files and markers may be dropped on the
    // editor area, and the drop adapter opens them in editors of this window.
    configurer.addEditorAreaTransfer(EditorInputTransfer.getInstance());
    configurer.addEditorAreaTransfer(ResourceTransfer.getInstance());
    configurer.addEditorAreaTransfer(FileTransfer.getInstance());
    configurer.addEditorAreaTransfer(MarkerTransfer.getInstance());
    configurer.configureEditorAreaDropListener(new EditorAreaDropAdapter(configurer.getWindow()));
  }
  
  @Override
  public void postWindowOpen() {
    super.postWindowOpen();
    PreferenceManager preferenceManager = PlatformUI.getWorkbench().getPreferenceManager();
	List<IPreferenceNode> nodes = preferenceManager.getElements(PreferenceManager.POST_ORDER);
	for (Object elem : nodes) {
		if (elem instanceof IPreferenceNode) {
		}
	}
  }
}
