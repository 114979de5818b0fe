/*
 * Hands out one shared Color per RGB value, made on the default display at first request and
 * freed, with all the others, when that display is disposed.
 */
package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared colours, one per RGB value, disposed with the display.
 */
public class ColorFactory
{
	private static final Map<RGB, Color> colors=new HashMap<>();
	
	public static Color rgb(int red, int green, int blue)
	{
		return getColor(new RGB(red, green, blue));
	}
	
	public static synchronized Color getColor(RGB rgb)
	{
		return colors.computeIfAbsent(rgb, key -> {
			Display display=Display.getDefault();
			// Empty only before the first colour is added, so the dispose hook registers once.
			if(colors.isEmpty()) display.disposeExec(ColorFactory::disposeAll);
			return new Color(display, key);
		});
	}
	
	private static synchronized void disposeAll()
	{
		colors.values().forEach(Color::dispose);
		colors.clear();
	}
}
