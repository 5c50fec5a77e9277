/*
 * Extends the standard Eclipse splash: after the base setup, on a JVM whose vendor name contains
 * "oracle", it loads an image from this plug-in and paints it on the splash content. The image is
 * created in init and released in dispose.
 */
package ilog.odms.ide.rcp;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.splash.EclipseSplashHandler;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SplashHandler extends EclipseSplashHandler {

  private static final String JAVA_COMPATIBLE = "javacompatible.png";
  private Image image;

  public SplashHandler() {
  }

  @Override
  public void init(Shell splash) {
    super.init(splash);
    // Lower-casing makes the vendor match case-insensitive.
    String vmVendor = System.getProperty("java.vm.vendor").toLowerCase();
    if (vmVendor.contains("oracle")) {
      ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin("ilog.odms.ide.rcp", JAVA_COMPATIBLE);
      // A missing resource gives a null descriptor, which leaves image null so no painter is
      // added.
      if (descriptor != null) {
        image = descriptor.createImage();
      }
      if (image != null) {
        Composite content = getContent();
        // Drawing runs on every paint, so the image reappears whenever the splash repaints, with
        // its top-left corner at x 405, y 250.
        content.addPaintListener(new PaintListener() {
          @Override
          public void paintControl(PaintEvent e) {
            e.gc.drawImage(image, 405, 250);
          }
        });
      }
    }
  }

  @Override
  public void dispose() {
    super.dispose();
    // Image is null when the vendor did not match or the resource was missing; SWT images must be
    // disposed explicitly.
    if (image != null) {
      image.dispose();
    }
  }
}
