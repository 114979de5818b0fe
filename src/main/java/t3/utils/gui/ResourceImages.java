package t3.utils.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Images from the classpath, each loaded once and kept until the display is disposed.
 */
public class ResourceImages
{
	private static final Map<String, Image> images=new HashMap<>();
	
	/**
	 * The path is absolute on the classpath, e.g. "/t3/utils/fc/16x16/pencil.png". A missing
	 * resource gives null.
	 */
	public static synchronized Image getImage(String path)
	{
		Image image=images.get(path);
		if(image!=null) return image;
		
		try(InputStream in=ResourceImages.class.getResourceAsStream(path)) {
			if(in==null) {
				Logger.warn("Missing image {0}", path);
				return null;
			}
			Display display=Display.getDefault();
			if(images.isEmpty()) display.disposeExec(ResourceImages::disposeAll);
			image=new Image(display, in);
		}
		catch(IOException e) {
			Logger.warn(e, "Unable to read image {0}", path);
			return null;
		}
		images.put(path, image);
		return image;
	}
	
	private static synchronized void disposeAll()
	{
		images.values().forEach(Image::dispose);
		images.clear();
	}
}
