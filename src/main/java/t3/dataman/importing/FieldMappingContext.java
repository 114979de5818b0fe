/*
 * Holds the starting values and options for one field-mapping dialog: the candidate columns, a
 * lookup from a column to its schema, whether a field name is asked for, the names already taken,
 * and the preselected column, target type and field name. The preselection defaults to the first
 * column, with its type derived from that column's schema.
 */
package t3.dataman.importing;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import t3.sqlnosql.SchemaQualifier;
import t3.sqlnosql.schema.Column;
import t3.utils.document.FieldType;
import t3.utils.querytree.ColumnRef;

class FieldMappingContext {

	final List<ColumnRef> columns;

	final Function<ColumnRef, Column> columnToSchema;

	boolean showFieldName;

	Set<String> existingNames;

	ColumnRef selectedColumn;

	FieldType selectedType;

	String fieldName;

	public FieldMappingContext(List<ColumnRef> columns, Function<ColumnRef, Column> columnToSchema) {
		this.columns = columns;
		this.columnToSchema = columnToSchema;
		this.showFieldName = false;
		this.existingNames = Collections.emptySet();

		// An empty column list makes get(0) fail, so callers must pass at least one column.
		selectedColumn = columns.get(0);
		selectedType = SchemaQualifier.toFieldType(columnToSchema.apply(selectedColumn), SchemaQualifier.TYPE_MAP);
		fieldName = NamingUtils.uniqueName(selectedColumn.getColumn(), existingNames);
	}

	public void setShowFieldName(boolean showFieldName) {
		this.showFieldName = showFieldName;
	}

	/**
	 * The set is copied, and the current name is replaced by one derived from the selected column
	 * only when it now collides.
	 */
	public void setExistingNames(Set<String> existingNames) {
		this.existingNames = new HashSet<>(existingNames);
		if(existingNames.contains(fieldName)) {
			fieldName = NamingUtils.uniqueName(selectedColumn.getColumn(), existingNames);
		}
	}

	/**
	 * Changing the column does not recompute selectedType or fieldName; callers set those
	 * separately.
	 */
	public void setSelectedColumn(ColumnRef selectedColumn) {
		this.selectedColumn = selectedColumn;
	}

	public void setSelectedType(FieldType selectedType) {
		this.selectedType = selectedType;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
