package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.ResourceImages;
import t3.utils.layout.GridDataFactory2;

public class Widgets {

	/**
	 * An information icon that shows the help text as its tooltip.
	 */
	public static Label addHelpLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setImage(ResourceImages.getImage("/t3/utils/fi/16x16/information-3t.png"));
		label.setToolTipText(text);
		return label;
	}

	/**
	 * A horizontal line across the whole row of the parent's grid.
	 */
	public static Label addSeparatorLine(Composite parent) {
		Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		int columns = parent.getLayout() instanceof GridLayout ? ((GridLayout) parent.getLayout()).numColumns : 1;
		line.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).span(columns, 1).create());
		return line;
	}

	/**
	 * An empty gap of the given width between tool items.
	 */
	public static ToolItem addToolSeparator(ToolBar toolBar, int width) {
		ToolItem separator = new ToolItem(toolBar, SWT.SEPARATOR);
		separator.setWidth(width);
		return separator;
	}

	/**
	 * True when the control, or a composite it sits in, is disposed: the control is gone or
	 * going, and must not be updated.
	 */
	public static boolean isDisposing(Control control) {
		for (Control c = control; c != null; c = c.getParent()) {
			if (c.isDisposed()) {
				return true;
			}
		}
		return false;
	}
}
