package t3.utils.connman;

import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.ui.UiUtils;

/**
 * The progress of a task that runs on its own thread and reports from there: begin opens the
 * dialog, step advances it, done closes it. Cancel closes it and calls the cancel handler; the
 * task learns of it only through the handler.
 */
public class ProgressDialog extends ProgressMonitorDialog {

	private final Display display;
	private String title;
	private String taskMessage;
	private Image taskImage;
	private CancelHandler cancelHandler;

	public ProgressDialog(Shell parent) {
		super(parent);
		display = parent.getDisplay();
	}

	/**
	 * The message above the bar and the image beside it; null keeps the default.
	 */
	public void configure(String message, Image image) {
		this.taskMessage = message;
		this.taskImage = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Enables the Cancel button, which calls the handler.
	 */
	public void setCancelHandler(CancelHandler cancelHandler) {
		this.cancelHandler = cancelHandler;
		setCancelable(true);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected Image getImage() {
		return taskImage != null ? taskImage : super.getImage();
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
		if (cancelHandler != null) {
			cancelHandler.cancel();
		}
	}

	/**
	 * From any thread: opens the dialog for a task of the given number of steps.
	 */
	public void begin(int totalSteps) {
		UiUtils.runInUi(display, () -> {
			open();
			getProgressMonitor().beginTask(taskMessage, totalSteps);
		});
	}

	/**
	 * From any thread: advances one step, telling what is being done now.
	 */
	public void step(String message) {
		whileOpen(monitor -> {
			monitor.subTask(message);
			monitor.worked(1);
		});
	}

	/**
	 * From any thread: closes the dialog.
	 */
	public void done() {
		whileOpen(monitor -> close());
	}

	private void whileOpen(Consumer<IProgressMonitor> update) {
		UiUtils.runInUi(display, () -> {
			if (!UiUtils.isDisposed(getShell())) {
				update.accept(getProgressMonitor());
			}
		});
	}
}
