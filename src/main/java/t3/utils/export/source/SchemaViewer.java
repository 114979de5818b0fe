package t3.utils.export.source;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.dataman.selection.SelectionContext;
import t3.utils.export.connection.ConnectionInfo;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;

/**
 * The source SQL connection: a field showing it, a button that opens a connection through the SQL
 * connection dialog and makes it the selected database, and one that clears it. The listener
 * hears both; the owner of the source shows or clears it here.
 */
public class SchemaViewer extends Composite
{
	private final Text connection;
	private final Button clear;
	
	public SchemaViewer(Composite parent, SourceListener listener)
	{
		super(parent, SWT.NONE);
		setLayout(LayoutBuilder.noMargins().columns(3).create());
		connection=new Text(this, SWT.BORDER|SWT.READ_ONLY);
		connection.setMessage("No SQL connection chosen");
		connection.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		Button choose=new Button(this, SWT.PUSH);
		choose.setText("Choose...");
		choose.addListener(SWT.Selection, e -> {
			SqlConnectionDialog dialog=new SqlConnectionDialog(getShell());
			if(dialog.open()==Window.OK) {
				SelectionContext.current().connections.select(dialog.getDatabase());
				listener.onSelectSource();
			}
		});
		clear=new Button(this, SWT.PUSH);
		clear.setText("Clear");
		clear.addListener(SWT.Selection, e -> listener.onClearSource());
		clear();
	}
	
	public void show(ConnectionInfo info)
	{
		connection.setText(info.getName());
		connection.setToolTipText(info.getAddress());
		clear.setEnabled(true);
	}
	
	public void clear()
	{
		connection.setText("");
		connection.setToolTipText(null);
		clear.setEnabled(false);
	}
	
	/**
	 * Leaves no part of the shown connection's text selected.
	 */
	public void clearSelection()
	{
		connection.clearSelection();
	}
}
