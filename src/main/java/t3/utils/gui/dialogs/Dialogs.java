package t3.utils.gui.dialogs;

import java.util.Arrays;
import java.util.function.Function;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.settings.AppSettings;

/**
 * The program's message, confirmation, error and custom dialogs. All of them block until closed
 * and must be called on the UI thread.
 */
public class Dialogs
{
	private static final String PLUGIN_ID="t3";
	
	public static void openInformation(Shell shell, String title, String message)
	{
		MessageDialog.openInformation(shell, title, message);
	}
	
	public static void openWarning(Shell shell, String title, String message)
	{
		MessageDialog.openWarning(shell, title, message);
	}
	
	public static void openError(Shell shell, String title, String message)
	{
		MessageDialog.openError(shell, title, message);
	}
	
	public static boolean openConfirm(Shell shell, String title, String message)
	{
		return MessageDialog.openConfirm(shell, title, message);
	}
	
	/**
	 * Asks with the given label on the confirming button and Cancel beside it; true when confirmed.
	 */
	public static boolean openConfirm(Shell shell, String title, String message, String confirmLabel)
	{
		return new MessageDialog(shell, title, null, message, MessageDialog.CONFIRM, 0,
			confirmLabel, IDialogConstants.CANCEL_LABEL).open()==0;
	}
	
	public static void showError(Shell shell, String title, String message)
	{
		openError(shell, title, message);
	}
	
	/**
	 * Shows the error's message; its stack trace is under the dialog's Details button.
	 */
	public static void showError(Shell shell, String title, Throwable error)
	{
		showErrorDetails(shell, title, error.getMessage()!=null ? error.getMessage() : error.toString(), error);
	}
	
	public static void showErrorDetails(Shell shell, String title, String message, Throwable error)
	{
		MultiStatus details=new MultiStatus(PLUGIN_ID, IStatus.ERROR, String.valueOf(error), error);
		Arrays.stream(error.getStackTrace())
			.forEach(frame -> details.add(new Status(IStatus.ERROR, PLUGIN_ID, "at "+frame)));
		ErrorDialog.openError(shell, title, message, details);
	}
	
	/**
	 * A dialog of the given MessageDialog kind (its icon) around the content that contentBuilder
	 * creates in the composite it is given, with the button labels, the default button's index and
	 * extra shell style bits. Its "Don't show this again" box, when ticked, keeps the dialog from
	 * showing again: the key is remembered in the settings.
	 */
	public static void showCustom(Shell shell, String title, Function<Composite, Control> contentBuilder,
		int kind, String key, String[] buttonLabels, int style, int defaultButton)
	{
		AppSettings settings=AppSettings.getInstance();
		if(settings.getHiddenDialogs().contains(key)) return;
		
		MessageDialogWithToggle dialog=new MessageDialogWithToggle(shell, title, null, null, kind,
			buttonLabels, defaultButton, "Don't show this again", false)
		{
			{
				setShellStyle(getShellStyle()|style);
			}
			
			@Override
			protected Control createCustomArea(Composite parent)
			{
				return contentBuilder.apply(parent);
			}
		};
		dialog.open();
		
		if(dialog.getToggleState()) {
			settings.getHiddenDialogs().add(key);
			settings.save();
		}
	}
}
