package t3.dataman.importing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.sqlnosql.Database;
import t3.sqlnosql.SchemaQualifier;
import t3.sqlnosql.TableIdentifier;
import t3.sqlnosql.TableInfo;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.layout.GridDataFactory2;

/**
 * Lists the tables of the source for the user to pick one, or several when multi is set. The
 * choice is read after OK; a double-click chooses and closes.
 */
class TableSelectDialog extends BaseDialog {

	private final Database database;
	private final boolean multi;
	private List<TableInfo> tables = Collections.emptyList();
	private org.eclipse.swt.widgets.List list;
	private List<TableInfo> selected = Collections.emptyList();

	TableSelectDialog(Shell parentShell, Database database) {
		this(parentShell, database, false);
	}

	TableSelectDialog(Shell parentShell, Database database, boolean multi) {
		super(parentShell);
		this.database = database;
		this.multi = multi;
		setShellTitle(multi ? "Select tables" : "Select table");
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (multi ? SWT.MULTI : SWT.SINGLE));
		list.setLayoutData(GridDataFactory2.fillDefaults().grab(true, true).hint(360, 300).create());
		try {
			tables = database.getTables();
		} catch (Exception e) {
			Logger.warn(e);
			Dialogs.showError(getParentShell(), "Cannot list the tables", e);
		}
		for (TableInfo table : tables) {
			list.add(label(table));
		}
		list.addListener(SWT.DefaultSelection, e -> okPressed());
		return area;
	}

	/**
	 * The table's name, after its catalog and schema where it has them.
	 */
	static String label(TableIdentifier table) {
		String qualifier = SchemaQualifier.qualify(table.getCatalog(), table.getSchema());
		return qualifier.isEmpty() ? table.getTable() : qualifier + "." + table.getTable();
	}

	@Override
	protected void okPressed() {
		selected = new ArrayList<>();
		for (int index : list.getSelectionIndices()) {
			selected.add(tables.get(index));
		}
		super.okPressed();
	}

	/**
	 * The chosen table, null when none was chosen.
	 */
	TableInfo getSelection() {
		return selected.isEmpty() ? null : selected.get(0);
	}

	/**
	 * The chosen tables, in the order listed.
	 */
	List<TableInfo> getSelectedTables() {
		return selected;
	}
}
