package t3.dataman.importing;

import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import t3.utils.TextUtils;
import t3.utils.querytree.ImportUnit;

/**
 * A column of the units table: the text the subclass reads from the unit, greyed while the unit is
 * excluded from the job.
 */
abstract class UnitLabelProvider extends ColumnLabelProvider {

	final ImportUnitsPanel unitsPanel;
	final SqlMigrationTab panel;
	private final Function<ImportUnit, String> text;

	UnitLabelProvider(ImportUnitsPanel unitsPanel, SqlMigrationTab controller, Function<ImportUnit, String> text) {
		this.unitsPanel = unitsPanel;
		panel = controller;
		this.text = text;
	}

	@Override
	public String getText(Object element) {
		return TextUtils.emptyIfNull(text.apply((ImportUnit) element));
	}

	@Override
	public Color getForeground(Object element) {
		return ((ImportUnit) element).isExcluded() ? Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY) : null;
	}

}
