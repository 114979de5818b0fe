package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.layout.GridDataFactory2;

/**
 * A JFace dialog with a window title and an optional message above the content. Subclasses that
 * call super.createDialogArea get the message label first in the returned composite.
 */
public class BaseDialog extends Dialog
{
	private String shellTitle;
	
	private String message;
	
	public BaseDialog(Shell parentShell)
	{
		super(parentShell);
	}
	
	/**
	 * Takes effect when the dialog opens.
	 */
	public void setShellTitle(String shellTitle)
	{
		this.shellTitle=shellTitle;
	}
	
	/**
	 * Takes effect when the dialog opens.
	 */
	public void setMessage(String message)
	{
		this.message=message;
	}
	
	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		
		if(shellTitle!=null) shell.setText(shellTitle);
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area=(Composite)super.createDialogArea(parent);
		
		if(message!=null) {
			Label messageLabel=new Label(area, SWT.WRAP);
			messageLabel.setText(message);
			messageLabel.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		}
		return area;
	}
}
