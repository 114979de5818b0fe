package t3.utils.export.connection;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.Utils;
import t3.utils.gui.OptionCombo;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;
import t3.utils.settings.AppSettings;

/**
 * A choice among the saved MongoDB connections, with a button that adds one by its address
 * (mongodb://host:port) when the picker is addable. The change listener gets the picker, whose
 * getInfo() is the chosen connection.
 */
public class ConnectionPicker extends Composite
{
	private final OptionCombo<ConnectionInfo> combo;
	private Consumer<ConnectionPicker> onChange=Utils.emptyConsumer();
	
	private ConnectionPicker(Composite parent, String label, boolean addable)
	{
		super(parent, SWT.NONE);
		setLayout(LayoutBuilder.noMargins().columns(addable ? 3 : 2).create());
		new Label(this, SWT.NONE).setText(label+":");
		combo=new OptionCombo<>(this, AppSettings.getInstance().getMongoConnections(), ConnectionInfo::getName);
		combo.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		combo.setSelectionListener(info -> onChange.accept(this));
		if(addable) {
			Button add=new Button(this, SWT.PUSH);
			add.setText("Add...");
			add.addListener(SWT.Selection, e -> addConnection());
		}
	}
	
	public static ConnectionPicker create(Composite parent, String label, boolean addable)
	{
		return new ConnectionPicker(parent, label, addable);
	}
	
	public void setOnChange(Consumer<ConnectionPicker> listener)
	{
		onChange=listener;
	}
	
	/**
	 * The chosen connection; null when none is.
	 */
	public ConnectionInfo getInfo()
	{
		return combo.getSelected();
	}
	
	/**
	 * Shows the saved connection with the info's id as chosen, without telling the listener.
	 */
	public void select(ConnectionInfo info)
	{
		combo.select(combo.getOptions().stream().filter(c -> c.getId().equals(info.getId())).findFirst().orElse(null));
	}
	
	/**
	 * Asks for the address, saves the connection (named by its host and port) in the settings,
	 * and chooses it.
	 */
	private void addConnection()
	{
		InputDialog dialog=new InputDialog(getShell(), "Add MongoDB connection", "Address of the MongoDB server:",
			"mongodb://localhost:27017", ConnectionPicker::checkAddress);
		if(dialog.open()!=Window.OK) return;
		URI address=URI.create(dialog.getValue().trim());
		ConnectionInfo info=new ConnectionInfo(UUID.randomUUID(), address.getAuthority(), address.toString());
		AppSettings settings=AppSettings.getInstance();
		settings.getMongoConnections().add(info);
		settings.save();
		combo.setOptions(settings.getMongoConnections(), info);
		// the combo was sized for the connections it held before
		getParent().layout(true, true);
		onChange.accept(this);
	}
	
	/**
	 * Null for an address such as mongodb://host:port, else what is wrong with it.
	 */
	private static String checkAddress(String address)
	{
		try {
			URI uri=new URI(address.trim());
			if("mongodb".equals(uri.getScheme()) && uri.getHost()!=null) return null;
		}
		catch(URISyntaxException e) {
			// reported below
		}
		return "Enter an address such as mongodb://host:port";
	}
}
