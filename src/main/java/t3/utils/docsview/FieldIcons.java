package t3.utils.docsview;

import java.util.Locale;

import org.eclipse.swt.graphics.Image;

import t3.utils.document.FieldType;
import t3.utils.gui.ResourceImages;

/**
 * The 16x16 icon of each field type, from /t3/utils/docsview/types/.
 */
public class FieldIcons {
  public static Image getIcon(FieldType type) {
    return ResourceImages.getImage("/t3/utils/docsview/types/" + type.name().toLowerCase(Locale.ROOT) + ".png");
  }
}
