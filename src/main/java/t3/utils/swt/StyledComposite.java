package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Two panes, its first two children, side by side (SWT.HORIZONTAL) or one above the other
 * (SWT.VERTICAL), with a sash between them to resize them.
 */
public class StyledComposite extends SashForm {

	public StyledComposite(Composite parent, int orientation) {
		super(parent, orientation | SWT.SMOOTH);
	}

	/**
	 * The sash lays out its panes itself, so a layout set on it is ignored.
	 */
	@Override
	public void setLayout(Layout layout) {
	}
}
