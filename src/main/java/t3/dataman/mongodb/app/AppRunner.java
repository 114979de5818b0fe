package t3.dataman.mongodb.app;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.importing.SqlMigrationTab;
import t3.dataman.notice.LicenseMessages;
import t3.dataman.notice.NotificationBar;
import t3.dataman.notice.Notifier;
import t3.dataman.notice.TrialStatus;
import t3.dataman.selection.ModelRegistry;
import t3.utils.LicenseSupport;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;
import t3.utils.querytree.ImportConfig;
import t3.utils.swt.forms.FormContext;

/**
 * The program's start: the main window with the notification bar across the top and the migration
 * tab below it. The first argument, if any, names the saved migration the tab opens.
 */
public class AppRunner {
	
	public static void main (String[] args) {
		Display display = Display.getDefault();
		try {
			Shell shell = createWindow(display, args.length > 0 ? args[0] : null);
			shell.open();
			SqlMigrationTab.showInstructions(shell);
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}
		finally {
			display.dispose();
		}
	}
	
	/**
	 * Builds the main window and posts the license message for the running license. The tab opens
	 * the migration saved under the name, or is empty when the name is null.
	 */
	public static Shell createWindow (Display display, String migrationName) {
		Shell shell = new Shell(display);
		shell.setText("SQL to MongoDB Migration");
		shell.setLayout(LayoutBuilder.fillDefaults().create());
		NotificationBar bar = new NotificationBar(shell, SWT.NONE);
		
		Composite tabArea = new Composite(shell, SWT.NONE);
		tabArea.setLayoutData(GridDataFactory2.fillDefaults().grab(true, true).create());
		tabArea.setLayout(new FillLayout());
		createMigrationTab(shell, tabArea, migrationName);
		
		showLicenseMessage(bar);
		shell.setSize(1000, 700);
		return shell;
	}
	
	/**
	 * The migration tab is created here, filling the area below the notification bar, under a
	 * header that shows the migration's name. Closing the window asks the tab first. A name nothing
	 * was saved under is told once the window shows, and the tab is empty.
	 */
	static SqlMigrationTab createMigrationTab (Shell shell, Composite tabArea, String migrationName) {
		Composite form = new Composite(tabArea, SWT.NONE);
		form.setLayout(LayoutBuilder.fillDefaults().create());
		Composite header = new Composite(form, SWT.NONE);
		header.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		header.setLayout(LayoutBuilder.fillDefaults().numColumns(2).margins(5, 3).create());
		new Label(header, SWT.NONE).setText("Migration:");
		FormContext formContext = new FormContext(header);
		formContext.getNameText().setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		
		ImportConfig saved = migrationName == null ? null : ModelRegistry.instance().getConfig(migrationName);
		if (migrationName != null && saved == null) {
			shell.getDisplay().asyncExec(() -> Dialogs.openError(shell, "Open migration", "No migration is saved under the name \"" + migrationName + "\"."));
		}
		SqlMigrationTab tab = saved == null ? SqlMigrationTab.createEmpty(form, formContext, null, null)
				: SqlMigrationTab.createFromConfig(form, formContext, saved, migrationName, null);
		tab.setLayoutData(GridDataFactory2.fillDefaults().grab(true, true).create());
		shell.addListener(SWT.Close, e -> e.doit = tab.canClose());
		return tab;
	}
	
	/**
	 * A held non-commercial record shows the trial days left on top of it, and none once the trial
	 * is over. Without a record the trial's end is announced, with the non-commercial link.
	 */
	static void showLicenseMessage (Notifier notifier) {
		int daysLeft = LicenseSupport.getTrialDaysLeft();
		if (LicenseSupport.hasNonCommercialLicense()) {
			if (daysLeft > 0) {
				LicenseMessages.showNonCommercialCoreBoost(notifier, TrialStatus.forTrial(LicenseSupport.TRIAL_DAYS, daysLeft));
			}
		}
		else if (daysLeft > 1) {
			LicenseMessages.showTrialEndingSoon(notifier, TrialStatus.forTrial(LicenseSupport.TRIAL_DAYS, daysLeft), LicenseSupport.getLicenseInfo());
		}
		else {
			LicenseMessages.showTrialEndingToday(notifier, LicenseSupport.getLicenseInfo());
		}
	}
}
