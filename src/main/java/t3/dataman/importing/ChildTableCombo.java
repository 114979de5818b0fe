package t3.dataman.importing;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import t3.sqlnosql.TableIdentifier;
import t3.utils.gui.OptionCombo;

/**
 * The child tables to choose from, and last an entry that picks another table through the
 * supplier. A table so picked joins the list; when none is picked the choice stays as it was.
 */
class ChildTableCombo extends OptionCombo<TableIdentifier> {

	private final Supplier<TableIdentifier> otherTable;
	private TableIdentifier current;

	ChildTableCombo(Composite parent, List<TableIdentifier> tables, TableIdentifier selected, Supplier<TableIdentifier> otherTable) {
		super(parent, withOtherEntry(tables), selected, t -> t == null ? "Other table..." : TableSelectDialog.label(t));
		this.otherTable = otherTable;
		current = selected;
	}

	/**
	 * Null stands for the entry that picks another table.
	 */
	private static List<TableIdentifier> withOtherEntry(List<TableIdentifier> tables) {
		List<TableIdentifier> options = new ArrayList<>(tables);
		options.add(null);
		return options;
	}

	@Override
	public void setSelectionListener(Consumer<TableIdentifier> listener) {
		super.setSelectionListener(table -> {
			if (table == null) {
				table = otherTable.get();
				if (table == null) {
					select(current);
					return;
				}
				List<TableIdentifier> options = new ArrayList<>(getOptions());
				if (!options.contains(table)) {
					options.add(options.size() - 1, table);
				}
				setOptions(options, table);
			}
			current = table;
			listener.accept(table);
		});
	}

	@Override
	public void select(TableIdentifier table) {
		super.select(table);
		current = table;
	}
}
