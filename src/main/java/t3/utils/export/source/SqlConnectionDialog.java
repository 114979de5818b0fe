/*
 * createDialogArea lays out each label and its control in a two-column grid, then sets up MySQL.
 * Choosing a kind refills the versions and resets the port, and every text edit re-checks whether
 * OK may be pressed. okPressed builds a ConnectionManager from the fields and connects under a
 * busy indicator. It either reports the failure or keeps the opened Database for getDatabase and
 * closes.
 */
package t3.utils.export.source;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.sqlnosql.Database;
import t3.sqlnosql.connect.AbstractConnector;
import t3.sqlnosql.connect.MssqlConnector;
import t3.sqlnosql.connect.MysqlConnector;
import t3.sqlnosql.connect.OracleConnector;
import t3.sqlnosql.connect.PostgresConnector;
import t3.sqlnosql.connman.ConnectionManager;
import t3.sqlnosql.connman.ConnectionManager.Role;
import t3.utils.gui.OptionCombo;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;
import t3.utils.text.DigitsVerifyListener;

/**
 * Asks for a SQL connection (the kind of server and its version, the server's address, the login
 * and the database; for Oracle the service name and the logon role) and opens it through the
 * version's connector. A failure shows the driver's message and leaves the dialog open; the
 * password is kept nowhere.
 */
class SqlConnectionDialog extends BaseDialog
{
	/**
	 * The first entry in versions is the one preselected; port is the default written into the
	 * port field.
	 */
	enum Kind
	{
		MYSQL("MySQL / MariaDB", 3306, List.of(MysqlConnector::createMysql, MysqlConnector::createMysql57)),
		POSTGRES("PostgreSQL", 5432, List.of(PostgresConnector::createPostgres, PostgresConnector::createPostgres92)),
		MSSQL("SQL Server", 1433, List.of(MssqlConnector::createMssql, MssqlConnector::createMssql2016)),
		ORACLE("Oracle", 1521, List.of(OracleConnector::createOracle, OracleConnector::createOracle12c));
		
		final String label;
		final int port;
		final List<Supplier<AbstractConnector>> versions;
		
		Kind(String label, int port, List<Supplier<AbstractConnector>> versions)
		{
			this.label=label;
			this.port=port;
			this.versions=versions;
		}
	}
	
	private OptionCombo<Kind> kind;
	private OptionCombo<Supplier<AbstractConnector>> version;
	private Text host, port, database, user, password, serviceName;
	private OptionCombo<Role> role;
	/**
	 * Null unless okPressed connected, so it stays null after Cancel.
	 */
	private Database opened;
	
	SqlConnectionDialog(Shell parentShell)
	{
		super(parentShell);
		setShellTitle("SQL connection");
	}
	
	/**
	 * The session opened when the dialog closed with OK.
	 */
	Database getDatabase()
	{
		return opened;
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area=(Composite)super.createDialogArea(parent);
		area.setLayout(LayoutBuilder.defaults().columns(2).create());
		kind=fill(OptionCombo.forEnum(row(area, "Server:"), Kind.class, Kind.MYSQL, k -> k.label));
		// Empty until kindChosen fills it; each label calls the supplier, making a connector just
		// to read its SQL format's display name.
		version=fill(new OptionCombo<>(row(area, "Version:"), List.of(), v -> v.get().getSqlFormat().getDisplayName()));
		host=text(area, "Host:", SWT.NONE);
		host.setText("localhost");
		port=text(area, "Port:", SWT.NONE);
		port.addVerifyListener(new DigitsVerifyListener());
		database=text(area, "Database:", SWT.NONE);
		user=text(area, "User:", SWT.NONE);
		password=text(area, "Password:", SWT.PASSWORD);
		serviceName=text(area, "Oracle service name:", SWT.NONE);
		serviceName.setText("XE");
		role=fill(OptionCombo.forEnum(row(area, "Oracle role:"), Role.class, Role.DEFAULT, Role::name));
		kind.setSelectionListener(this::kindChosen);
		// Sets up the versions, port and Oracle fields for the preselected MySQL before the dialog
		// first shows.
		kindChosen(Kind.MYSQL);
		return area;
	}
	
	/**
	 * Adds the label in the first column and returns the same area, so the control built on it
	 * lands in the second column.
	 */
	private static Composite row(Composite area, String label)
	{
		new Label(area, SWT.NONE).setText(label);
		return area;
	}
	
	private Text text(Composite area, String label, int style)
	{
		Text text=fill(new Text(row(area, label), SWT.BORDER|style));
		text.addModifyListener(e -> updateOk());
		return text;
	}
	
	private static <C extends Control> C fill(C control)
	{
		control.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).hint(250, SWT.DEFAULT).create());
		return control;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		// The OK button exists only once super has created it, so the first check is here. Earlier
		// text changes in createDialogArea reach updateOk while the button is still null.
		updateOk();
	}
	
	private void updateOk()
	{
		if(getButton(IDialogConstants.OK_ID)!=null) {
			// OK needs a non-blank host and a non-empty port; the other fields may be empty.
			getButton(IDialogConstants.OK_ID).setEnabled(!host.getText().isBlank() && !port.getText().isEmpty());
		}
	}
	
	/**
	 * Offers the kind's versions and its default port; the service name and role are Oracle's.
	 */
	private void kindChosen(Kind chosen)
	{
		version.setOptions(chosen.versions, chosen.versions.get(0));
		// Overwrites any port the user typed whenever the kind changes.
		port.setText(String.valueOf(chosen.port));
		serviceName.setEnabled(chosen==Kind.ORACLE);
		role.setEnabled(chosen==Kind.ORACLE);
	}
	
	@Override
	protected void okPressed()
	{
		AbstractConnector connector=version.getSelected().get();
		// For example, host db1, port 3306 and database shop give db1:3306/shop; an empty database
		// gives db1:3306/.
		String address=host.getText().trim()+":"+port.getText()+"/"+database.getText().trim();
		ConnectionManager manager=new ConnectionManager(connector, host.getText().trim(), Integer.parseInt(port.getText()),
			user.getText().trim(), password.getText(), database.getText().trim());
		// The same server, database and login give the same id, which a saved migration keeps as its source.
		manager.setId(UUID.nameUUIDFromBytes((connector.getSqlFormat()+" "+user.getText().trim()+"@"+address).getBytes(StandardCharsets.UTF_8)));
		manager.setName(user.getText().trim()+"@"+address);
		if(kind.getSelected()==Kind.ORACLE) {
			manager.setServiceName(serviceName.getText().trim());
			manager.setRole(role.getSelected());
		}
		// A one-slot array lets the lambda hand back either the Database or the exception it
		// caught.
		Object[] result=new Object[1];
		// showWhile runs the connect on the calling UI thread with a busy cursor, so the dialog
		// waits until it returns.
		BusyIndicator.showWhile(getShell().getDisplay(), () -> {
			try {
				result[0]=connector.connect(manager);
			}
			catch(Exception e) {
				result[0]=e;
			}
		});
		// Returning before super.okPressed keeps the dialog open with the fields as entered.
		if(result[0] instanceof Exception) {
			Logger.info("Connecting to {} failed: {}", manager.getName(), ((Exception)result[0]).getMessage());
			Dialogs.showError(getShell(), "Connection failed", (Exception)result[0]);
			return;
		}
		// Stored before closing, so getDatabase has it once open returns OK.
		opened=(Database)result[0];
		super.okPressed();
	}
}
